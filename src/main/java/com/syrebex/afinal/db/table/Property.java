package com.syrebex.afinal.db.table;

/**
 * @Description: 字段
 */
public class Property {
}

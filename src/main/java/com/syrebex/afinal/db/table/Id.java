package com.syrebex.afinal.db.table;

/**
 * @Description: ID
 */


public class Id extends Property {
}

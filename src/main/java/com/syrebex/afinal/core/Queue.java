/*
 * Collection extended with the same insertion, inspection and removal methods that java.util.Queue
 * declares.
 */
package com.syrebex.afinal.core;

import java.util.Collection;

/**
 * @Description: Queue
 */
public interface Queue<E> extends Collection<E> {
	E element();

	boolean offer(E e);

	E peek();

	E poll();

	E remove();

	@Override
	boolean add(E e);
}

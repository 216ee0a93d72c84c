/*
 * Callbacks for fetched data of type T, submit results of type K, and failures.
 */
package com.cyvevia.data;

public interface AsyncDataListener<T,K>
{
	public abstract void DataReceived (AsyncDataEvent<T> data);
	public abstract void DataSubmitted (AsyncDataEvent<K> data);
	public abstract void ErrorOccured ();
}

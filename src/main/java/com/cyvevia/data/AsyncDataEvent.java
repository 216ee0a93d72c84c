/*
 * Event that carries a typed payload in Data along with the object that raised it.
 */
package com.cyvevia.data;

import java.util.EventObject;

public class AsyncDataEvent<T> extends EventObject 
{
	private static final long serialVersionUID = 1L;
	
	public T Data;
	
	public AsyncDataEvent(Object source, T data) {  
		super(source);
		
		Data = data;
	}  
}

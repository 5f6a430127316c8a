package com.dranenex.myqdp.server.utils.exception;

/**
 * Stand-in for the maker's server utilities, which no registry serves: the checked exception every
 * part of the cache throws. The code argument is not kept; no caller reads it.
 */
public class CustomException extends Exception {

	public CustomException(String code, String message){
		super(message);
	}

	public CustomException(Exception cause){
		super(cause);
	}
}

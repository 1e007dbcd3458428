package com.wellalin.solvedex.fileconverters;

/** A conversion failure, naming the converter and the value it could not take. */
public class ConverterException extends Exception {

	public final String converter;
	public final String contextValue;
	public final String errorMessage;

	public ConverterException(String converter, String contextValue, String errorMessage, Throwable cause) {
		super(converter + ": " + errorMessage + " [" + contextValue + "]", cause);
		this.converter = converter;
		this.contextValue = contextValue;
		this.errorMessage = errorMessage;
	}
}

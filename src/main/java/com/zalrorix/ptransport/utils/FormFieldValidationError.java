/*
 * Pairs a validation message with the view it belongs to, as public fields.
 */
package com.zalrorix.ptransport.utils;

import android.view.View;

public class FormFieldValidationError 
{
	public View ErrorView;
	public String ErrorText;
	
	public FormFieldValidationError(String text, View view)
	{
		this.ErrorText = text;
		this.ErrorView = view;
	}
}

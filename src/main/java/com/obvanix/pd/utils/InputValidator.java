package com.obvanix.pd.utils;

/**
 * auth.InputValidator under the name the later screens import.
 */
public class InputValidator extends auth.InputValidator {
}

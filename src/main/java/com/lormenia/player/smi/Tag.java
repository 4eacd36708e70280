/*
 * Abstract base for style rules that SmiParser fills from CSS declarations.
 */
package com.lormenia.player.smi;

public abstract class Tag {

	public abstract void setName(String name);

	public abstract void putBeforeHashMap(String stringBeforTitle, String valueAfterTit);

}

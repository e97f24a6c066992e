/*
 * Data holder with a single public title string.
 */
package com.pelsabex.yiwifi.entity;

public class AboutEntity {
	public String title;
}

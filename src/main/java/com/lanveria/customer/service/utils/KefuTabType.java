package com.lanveria.customer.service.utils;

/**
 * Which screen's pages LanveriaKefuTabIndectorAdapter makes: the appeal, report or advice pages.
 */
public class KefuTabType {

	public static final int COMPLAIN_TAB_TYPE = 0;
	/** The report screen's. */
	public static final int DEFAULT_TAB_TYPE = 1;
	public static final int COMMENTS_TAB_TYPE = 2;
}

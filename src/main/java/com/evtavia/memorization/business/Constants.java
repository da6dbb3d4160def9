package com.evtavia.memorization.business;

/**
 * Mutable app-wide statics; any class may overwrite them at runtime.
 */
public class Constants {

	public static int SCREEN_WIDTH = 800;
	public static int SCREEN_HEIGHT = 1024;
	
	//true for reading | false for memorization.
	public static boolean isReadingMode = true;
	
	//Holds the current page number.
	public static int CURRENT_PAGE_NUMBER = 1;
	public static int NEXT_PAGE = 1;
	
}

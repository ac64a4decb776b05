/*
 * Holds one category cell's label, code, index and display-state flags.
 */
package app.book.logic;

public class CategoryItem{
	public String 	label 			= "";
	public String 	categoryCode 	= "";
	public int 		index;
	public boolean 	selected 		= false;
	public boolean 	highlighted 	= false;
}

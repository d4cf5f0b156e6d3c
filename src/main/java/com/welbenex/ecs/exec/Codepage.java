/*
 * Maps a code page string to its constant; null or anything but "277" gives 037.
 */
package com.welbenex.ecs.exec;

public enum Codepage
{
	CODEPAGE_037, CODEPAGE_277;
	
	public static Codepage parseCodepage(final String codepage)
	{
		if (codepage == null)
			return CODEPAGE_037;
		switch (codepage)
		{
		case "277": //$NON-NLS-1$
			return CODEPAGE_277;
		default:
			return CODEPAGE_037;
		}
	}
}

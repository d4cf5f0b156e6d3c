package com.welbenex.ecs.exec;

public final class CodePageCollation
{
	public static String getCodepageCollation(final Codepage codepage)
	{
		switch (codepage)
		{
		case CODEPAGE_037:
			return ALPHABET_IMPLEMENTATION_EBCDIC_037;
		case CODEPAGE_277:
			return ALPHABET_IMPLEMENTATION_EBCDIC_277;
		default:
			return ALPHABET_IMPLEMENTATION_EBCDIC_037;
		}
	}
    // CP037 (default)
	private static final String ALPHABET_IMPLEMENTATION_EBCDIC_037 = ""; //$NON-NLS-1$
	
	// CP277
	private static final String ALPHABET_IMPLEMENTATION_EBCDIC_277 = ""; //$NON-NLS-1$
	
}

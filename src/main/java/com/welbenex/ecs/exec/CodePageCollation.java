package com.welbenex.ecs.exec;

import java.nio.charset.Charset;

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
	private static final String ALPHABET_IMPLEMENTATION_EBCDIC_037 = codePage("IBM037"); //$NON-NLS-1$
	
	// CP277
	private static final String ALPHABET_IMPLEMENTATION_EBCDIC_277 = codePage("IBM277"); //$NON-NLS-1$
	
	// The 256 characters of a code page, character i being the one whose code is i
	private static String codePage(final String charsetName)
	{
		final byte[] codes = new byte[256];
		for (int i = 0; i < 256; i++)
			codes[i] = (byte) i;
		return new String(codes, Charset.forName(charsetName));
	}
}

package com.welbenex.ecs.exec;

/**
 * The <code>Bitmask</code> class defines bitwise boolean access methods to
 * longs and bytes.
 */
public class Bitmask
{
	/**
	 * Returns the result of applying CPW-style bitwise AND to the given
	 * {@code byte} source and target values.
	 * 
	 * @param source
	 *            source byte
	 * 
	 * @param target
	 *            target byte
	 * 
	 * @return result of AND on {@code source} and {@code target}
	 * 
	 */
	public static byte andByte(final byte source, final byte target)
	{
		return (byte) (source & target);
	}

	/**
	 * Returns the result of applying CPW-style bitwise OR to the given
	 * {@code byte} source and target values.
	 * 
	 * @param source
	 *            source byte
	 * 
	 * @param target
	 *            target byte
	 * 
	 * @return result of OR on {@code source} and {@code target}
	 * 
	 */
	public static byte orByte(final byte source, final byte target)
	{
		return (byte) (source | target);
	}

	/**
	 * Returns the result of applying CPW-style bitwise XOR to the given
	 * {@code byte} source and target values.
	 * 
	 * @param source
	 *            source byte
	 * 
	 * @param target
	 *            target byte
	 * 
	 * @return result of XOR on {@code source} and {@code target}
	 * 
	 */
	public static byte xorByte(final byte source, final byte target)
	{
		return (byte) (source ^ target);
	}

	/**
	 * Returns the result of applying CPW-style bitwise EQ to the given
	 * {@code byte} source and target values.
	 * 
	 * @param source
	 *            source byte
	 * 
	 * @param target
	 *            target byte
	 * 
	 * @return result of EQ on {@code source} and {@code target}
	 * 
	 */
	public static byte eqByte(final byte source, final byte target)
	{
		return (byte) ~(source ^ target);
	}

	/**
	 * Returns the result of applying CPW-style bitwise IMP to the given
	 * {@code byte} source and target values.
	 * 
	 * @param source
	 *            source byte
	 * 
	 * @param target
	 *            target byte
	 * 
	 * @return result of IMP on {@code source} and {@code target}
	 * 
	 */
	public static byte impByte(final byte source, final byte target)
	{
		return (byte) ((source & target) | ~source);
	}

	/**
	 * Returns the result of applying CPW-style bitwise NOT to the given
	 * {@code byte} source value.
	 * 
	 * @param source
	 *            source byte
	 * 
	 * @return result of NOT on {@code source}
	 * 
	 */
	public static byte notByte(final byte source)
	{
		return (byte) ~source;
	}

	/**
	 * Returns the result of applying CPW-style bitwise AND to the given
	 * {@code long} source and target values.
	 * 
	 * @param source
	 *            source long
	 * 
	 * @param target
	 *            target long
	 * 
	 * @return result of AND on {@code source} and {@code target}
	 * 
	 */
	public static long andLong(final long source, final long target)
	{
		return source & target;
	}

	/**
	 * Returns the result of applying CPW-style bitwise OR to the given
	 * {@code long} source and target values.
	 * 
	 * @param source
	 *            source long
	 * 
	 * @param target
	 *            target long
	 * 
	 * @return result of OR on {@code source} and {@code target}
	 * 
	 */
	public static long orLong(final long source, final long target)
	{
		return source | target;
	}

	/**
	 * Returns the result of applying CPW-style bitwise XOR to the given
	 * {@code long} source and target values.
	 * 
	 * @param source
	 *            source long
	 * 
	 * @param target
	 *            target long
	 * 
	 * @return result of XOR on {@code source} and {@code target}
	 * 
	 */
	public static long xorLong(final long source, final long target)
	{
		return source ^ target;
	}

	/**
	 * Returns the result of applying CPW-style bitwise EQ to the given
	 * {@code long} source and target values.
	 * 
	 * @param source
	 *            source long
	 * 
	 * @param target
	 *            target long
	 * 
	 * @return result of EQ on {@code source} and {@code target}
	 * 
	 */
	public static long eqLong(final long source, final long target)
	{
		return ~(source ^ target);
	}

	/**
	 * Returns the result of applying CPW-style bitwise IMP to the given
	 * {@code long} source and target values.
	 * 
	 * @param source
	 *            source long
	 * 
	 * @param target
	 *            target long
	 * 
	 * @return result of IMP on {@code source} and {@code target}
	 * 
	 */
	public static long impLong(final long source, final long target)
	{
		return (source & target) | ~source;
	}

	/**
	 * Returns the result of applying CPW-style bitwise NOT to the given
	 * {@code long} source value.
	 * 
	 * @param source
	 *            source long
	 * 
	 * @return result of NOT on {@code source}
	 * 
	 */
	public static long notLong(final long source)
	{
		return ~source;
	}

	/**
	 * Returns the result of applying CPW-style bitwise AND to the given
	 * {@code Numeric} source and target values.
	 * 
	 * @param sourceNumeric
	 *            source Numeric
	 * 
	 * @param targetNumeric
	 *            target Numeric
	 * 
	 * @return result of AND on {@code sourceNumeric} and {@code targetNumeric}
	 * 
	 */
	public static Numeric and(final Numeric sourceNumeric, final Numeric targetNumeric)
	{
		long source = sourceNumeric.toLong();
		long target = targetNumeric.toLong();
		return new Numeric(andLong(source, target));
	}

	/**
	 * Returns the result of applying CPW-style bitwise OR to the given
	 * {@code Numeric} source and target values.
	 * 
	 * @param sourceNumeric
	 *            source Numeric
	 * 
	 * @param targetNumeric
	 *            target Numeric
	 * 
	 * @return result of OR on {@code sourceNumeric} and {@code targetNumeric}
	 * 
	 */
	public static Numeric or(final Numeric sourceNumeric, final Numeric targetNumeric)
	{
		long source = sourceNumeric.toLong();
		long target = targetNumeric.toLong();
		return new Numeric(orLong(source, target));
	}

	/**
	 * Returns the result of applying CPW-style bitwise XOR to the given
	 * {@code Numeric} source and target values.
	 * 
	 * @param sourceNumeric
	 *            source Numeric
	 * 
	 * @param targetNumeric
	 *            target Numeric
	 * 
	 * @return result of XOR on {@code sourceNumeric} and {@code targetNumeric}
	 * 
	 */
	public static Numeric xor(final Numeric sourceNumeric, final Numeric targetNumeric)
	{
		long source = sourceNumeric.toLong();
		long target = targetNumeric.toLong();
		return new Numeric(xorLong(source, target));
	}

	/**
	 * Returns the result of applying CPW-style bitwise EQ to the given
	 * {@code Numeric} source and target values.
	 * 
	 * @param sourceNumeric
	 *            source Numeric
	 * 
	 * @param targetNumeric
	 *            target Numeric
	 * 
	 * @return result of EQ on {@code sourceNumeric} and {@code targetNumeric}
	 * 
	 */
	public static Numeric eq(final Numeric sourceNumeric, final Numeric targetNumeric)
	{
		long source = sourceNumeric.toLong();
		long target = targetNumeric.toLong();
		return new Numeric(eqLong(source, target));
	}

	/**
	 * Returns the result of applying CPW-style bitwise IMP to the given
	 * {@code Numeric} source and target values.
	 * 
	 * @param sourceNumeric
	 *            source Numeric
	 * 
	 * @param targetNumeric
	 *            target Numeric
	 * 
	 * @return result of IMP on {@code sourceNumeric} and {@code targetNumeric}
	 * 
	 */
	public static Numeric imp(final Numeric sourceNumeric, final Numeric targetNumeric)
	{
		long source = sourceNumeric.toLong();
		long target = targetNumeric.toLong();
		return new Numeric(impLong(source, target));
	}

	/**
	 * Returns the result of applying CPW-style bitwise NOT to the given
	 * {@code Numeric} source value.
	 * 
	 * @param sourceNumeric
	 *            source Numeric
	 * 
	 * @return result of NOT on {@code sourceNumeric}
	 * 
	 */
	public static Numeric not(final Numeric sourceNumeric)
	{
		long source = sourceNumeric.toLong();
		return new Numeric(notLong(source));
	}
}

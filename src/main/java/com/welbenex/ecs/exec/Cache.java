package com.welbenex.ecs.exec;

/**
 * Caching is a global setting, it applies to all datasets that
 * are marked as supporting caching optimizations.
 */
public class Cache
{
	/**
	 * Indicates that all caches should be immediately flushed.
	 */
	static boolean alwaysFlush = false;

	/**
	 * Indicates that there can be no change in the caching mode.
	 */
	public static boolean forbid   = false;

	/**
	 * The default caching state is the standard state.
	 */
	public static boolean standard = true;

	/**
	 * Caching is enabled.
	 */
	public static boolean enabled  = false;

	/**
	 * Caching is disabled.
	 */
	public static boolean disabled = true;

	/**
	 * Constructor.
	 */
	public Cache()
	{
		// does nothing
	}

	/**
	 * Forbids any further setting of caching modes.
	 */
	public static void forbidCaching()
	{
		if (forbid)
		{
			return;
		}

		//  Put caching into the forbid state.
		forbid   = true;
		standard = false;
		enabled  = false;
		disabled = false;
	}

	/**
	 * Enables caching and restores the standard caching state.
	 */
	public static void enableCaching()
	{
		if (forbid)
		{
			return;
		}
		standard = true;
		alwaysFlush = false;
		enabled = true;
		disabled = false;
	}

	/**
	 * Allows setting of caching state for all datasets.
	 *
	 * @param state
	 *             Indicates whether to enable or disable caching
	 *             for all datasets. Will have no effect if
	 *             forbidCaching() has previously been called.
	 */
	public static void enableCaching(boolean state)
	{
		if (state)
			enableCaching();
		else
			disableCaching();
	}

	/**
	 * Disables all caching.
	 */
	public static void disableCaching()
	{
		if (forbid)
		{
			return;
		}

		standard = true;
		enabled = false;
		disabled = true;
		alwaysFlush = true;
	}
}

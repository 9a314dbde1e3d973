/*
 * Exercises GeneralUtilities' reflective calls of public static methods named by class and method
 * strings. The nested Target class records or returns values so each call can be checked. The
 * tests also check what comes back when a call cannot be made: false, or the default value the
 * caller passed in.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilitiesTest
{
	/**
	 * Uses the binary name with '$', the form a nested class is looked up by at run time.
	 */
	private static final String TARGET = "com.taltatia.mortar.GeneralUtilitiesTest$Target";

	/** What the helpers reach by class name, the way the activity reaches its integrations. */
	public static class Target
	{
		/**
		 * Written by take so the test can see that the call arrived.
		 */
		static String got;

		public static void take(int number, String text)
		{
			got = number + text;
		}

		public static boolean isLong(String text)
		{
			return text.length() > 3;
		}

		public static String twice(String text)
		{
			return text + text;
		}
	}

	@Test
	public void callsPublicStaticMethodWithTypedArguments()
	{
		Target.got = null;
		// The parameter types come first, then the arguments, in the same order; 7 and "x" give
		// "7x".
		assertTrue(GeneralUtilities.CallStaticClassMethod(TARGET, "take", int.class, String.class, 7, "x"));
		assertEquals("7x", Target.got);
		// "long" has four characters, so isLong returns true, overriding the false default.
		assertTrue(GeneralUtilities.CallClassMethodReturnBool(null, TARGET, "isLong", false, String.class, "long"));
		assertEquals("abab", GeneralUtilities.CallClassMethodReturnString(null, TARGET, "twice", "<VOID>", String.class, "ab"));
	}

	/** Present, but a class it needs is missing at run time. */
	public static class NeedsMissingClass
	{
		static
		{
			// The always-true test lets the static initializer compile; otherwise the language
			// rejects an initializer that can never complete normally.
			if (true)
				throw new NoClassDefFoundError("com/vendor/Missing");
		}

		public static String twice(String text)
		{
			return text + text;
		}
	}

	@Test
	public void aClassWhoseDependencyIsMissingGivesTheDefault()
	{
		// Builds NeedsMissingClass's name from TARGET; its failing initializer must produce the
		// default, not an error.
		assertEquals("<VOID>", GeneralUtilities.CallClassMethodReturnString(null, TARGET.replace("Target", "NeedsMissingClass"), "twice", "<VOID>", String.class, "ab"));
	}

	@Test
	public void missingClassMethodOrOddArgumentsGiveFalseOrTheDefault()
	{
		assertFalse(GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.NoSuchClass", "take", int.class, 1));
		assertFalse(GeneralUtilities.CallStaticClassMethod(TARGET, "noSuchMethod", int.class, 1));
		// Two parameter types with only one argument count as a failed call.
		assertFalse(GeneralUtilities.CallStaticClassMethod(TARGET, "take", int.class, String.class, 7));
		// A class that is not found gives back the default true, not the method's answer.
		assertTrue(GeneralUtilities.CallClassMethodReturnBool(null, "com.taltatia.mortar.NoSuchClass", "isLong", true, String.class, "ab"));
		assertEquals("<VOID>", GeneralUtilities.CallClassMethodReturnString(null, TARGET, "noSuchMethod", "<VOID>", String.class, "ab"));
		// No argument for the String parameter yields the default.
		assertEquals("<VOID>", GeneralUtilities.CallClassMethodReturnString(null, TARGET, "twice", "<VOID>", String.class));
	}
}

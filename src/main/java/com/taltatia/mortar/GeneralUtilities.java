package com.taltatia.mortar;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reflection helpers. Lookups use getMethod, so only public methods, including inherited ones, can
 * be found.
 */
public class GeneralUtilities
{

    // From the last purchase item
    public static String s_lastPurchase_sku;
    public static String s_lastPurchase_signedData;
    public static String s_lastPurchase_purchaseData;



    // Member Methods


    // Call class method that can be called by another class
    public static boolean CallClassMethodSimple( Object instance, String methodName, Object... parameters )
    {
        // instance must be non-null, because its runtime class is the one searched.
        return CallClassMethod( instance, instance.getClass(), methodName, parameters );
    }
    

    // Get a class, or null if invalid
    private static Class ClassFromName( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            Log.w( "GeneralUtilities.ClassFromName", "Class not found! " + e.toString() );
        }
        catch ( NoClassDefFoundError e )
        {
            Log.e( "GeneralUtilities.ClassFromName", "Class not found! (NotClassDefFoundError) " + e.toString() );
        }

        // Returns null for both a missing class and a NoClassDefFoundError. Each case is logged at
        // a different level.
        return null;
    }


    // Then call the class method on the given instance
    // parameters: List of parameters in the form Class1, Class2, ..., ParamA, ParamB, ...
    // NOTE! The param types must match the signature of the target method!
    public static boolean CallClassMethod( Object instance, String className, String methodName, Object... parameters )
    {
        Class targetClass = ClassFromName( className );
        if ( targetClass == null )
        {
            return false;
        }

        return CallClassMethod( instance, targetClass, methodName, parameters );
    }


    // method call given class only
    // Return: success
    public static boolean CallClassMethod( Object instance, Class targetClass, String methodName, Object... parameters )
    {
        // Try to get the function we wish to call, then call it
        try
        {
            // The return value is discarded. Any Exception, including one thrown by the target
            // method, makes this return false.
            CallClassMethodAndReturn( instance, targetClass, methodName, parameters );

            // Must be success
            return true;
        }
        catch( Exception e )
        {
            return false;
        }
    }

    // Calls the given class method, returning the result
    // Return: The return value, or null if failed to call TODO We do not support calling methods that actually return null!
    // Note: This wrapper catches the exception and returns null
    public static Object CallClassMethodAndReturn( Object instance, String className, String methodName, Object... parameters )
    {
        try
        {
            Class targetClass = ClassFromName( className );
            if ( targetClass == null )
            {
                return null;
            }

            return CallClassMethodAndReturn( instance, targetClass, methodName, parameters );
        }
        catch( Exception e )
        {
            Log.e( "GeneralUtilities.public.CallClassMethodAndReturn", "Can't call " + methodName + " for class " + className + " : " + e.toString() );
        }

        return null;
    }

    // Calls the given class method, returning the result
    // Return: The return value, or null if failed to call TODO We do not support calling methods that actually return null!
    // Note: This version throws all exceptions
    private static Object CallClassMethodAndReturn( Object instance, Class targetClass, String methodName, Object... parameters )
            throws Exception, ClassNotFoundException, NoSuchMethodException, IllegalAccessException
    {
        try
        {
            // Call the method with params
            if ( parameters == null )
            {
                Method targetMethod = targetClass.getMethod( methodName );

                // DEBUG
                if ( targetMethod == null )
                    Log.d( "GeneralUtilities.private.CallClassMethodAndReturn", "method is null!" );
                // The lookup above throws rather than returning null, so the null check only logs.
                Object returnValue = targetMethod.invoke( instance, (Object [])null );
                // DEBUG
                if ( returnValue == null )
                    Log.d( "GeneralUtilities.private.CallClassMethodAndReturn", "returnValue is null!" );

                return returnValue;
            }

            int paramIndex;
            int paramCount = parameters.length;
            // Layout is all types first, then all values. For example, (String.class, int.class,
            // "a", 5) looks up name(String, int) and invokes it with ("a", 5). An odd count throws
            // before any lookup.
            if ( paramCount % 2 != 0 )
                throw new Exception( "Parameter list doesn't contain an even number of items - MUST be even (matching types against input)" );
            int methodParamCount = paramCount/2;
            
            // Params should be Class, ParamType, method specific
            Class methodParams[] = new Class[ methodParamCount ];
            Object inputParams[] = new Object[ methodParamCount ];
            for ( paramIndex = 0; paramIndex < methodParamCount; paramIndex++ )
            {
                // Only the first half of the array is checked for Class entries. The second half
                // is copied as values without checks.
                if ( Class.class.isInstance( parameters[ paramIndex ] ) )
                {
                    methodParams[ paramIndex ] = (Class) parameters[ paramIndex ];
                }
                else
                {
                    // It will probably screw up if it can't be cast so may as well have a func failure?
                    Log.w( "GeneralUtilities.private.CallClassMethodAndReturn", "Parameter #" + paramIndex + " is not of type Class! : " + parameters[ paramIndex ].toString() );
                }
            }

            // Store input params...
            for ( paramIndex = methodParamCount; paramIndex < paramCount; paramIndex++ )
            {
                inputParams[ paramIndex-methodParamCount ] = parameters[ paramIndex ];
            }
            
            Method targetMethod = targetClass.getMethod( methodName, methodParams );
            return targetMethod.invoke( instance, inputParams );
        }
        catch( ClassNotFoundException e )
        {
            Log.w( "GeneralUtilities.private.CallClassMethodAndReturn", "Class not found! " + e.toString() );
            throw e;
        }
        catch( NoSuchMethodException e )
        {
            Log.w( "GeneralUtilities.private.CallClassMethodAndReturn", "Method " + methodName + " not found! " + e.toString() );
            throw e;
        }
        catch( IllegalAccessException e )
        {
            Log.w( "GeneralUtilities.private.CallClassMethodAndReturn", "The method " + methodName + " is unaccessable! " + e.toString() );
            throw e;
        }
        catch( NoClassDefFoundError e )
        {
            // A class that the target's methods name is missing; the callers treat it as a missing class.
            Log.w( "GeneralUtilities.private.CallClassMethodAndReturn", "Class not found! (NoClassDefFoundError) " + e.toString() );
            throw new ClassNotFoundException( targetClass.getName(), e );
        }
    }


    // Calls the given class method, returning the result
    // Return: The return value, or default if failed to call TODO we don't support calling methods that actually return null!
    public static boolean CallClassMethodReturnBool( Object instance, String className, String methodName, boolean def_value, Object... parameters )
    {
        // Call the method with params
        try
        {
            Class targetClass = ClassFromName( className );
            if ( targetClass != null )
            {
                Object returnValue = CallClassMethodAndReturn( instance, targetClass, methodName, parameters );
                // A null return fails on unboxing, and a non-Boolean fails the cast. Both are
                // caught below, and def_value is returned.
                return (Boolean)returnValue;
            }
            else
            {
                // Failed and just use default
                return def_value;
            }
        }
        catch( Exception e )
        {
            Log.e( "GeneralUtilities.CallClassMethod", "Can't call " + methodName + " for class " + className + " : " + e.toString() );
        }

        return def_value;
    }


    // Calls the given class method, returning the result
    // Return: The return value, or default if failed to call TODO we don't support calling methods that actually return null!
    public static String CallClassMethodReturnString( Object instance, String className, String methodName, String def_value, Object... parameters )
    {
        // Call the method with params
        try
        {
            // Get the function we wish to call
            Class targetClass = Class.forName( className );

            // Pass it up
            return (String)CallClassMethodAndReturn( instance, targetClass, methodName, parameters );
        }
        catch ( ClassNotFoundException e )
        {
            Log.w( "GeneralUtilities.CallClassMethod", "Class not found! " + e.toString() );
        }
        catch ( NoClassDefFoundError e )
        {
            Log.e( "GeneralUtilities.CallClassMethod", "Class not found! (NotClassDefFoundError) " + e.toString() );
        }
        catch( Exception e )
        {
            Log.e( "GeneralUtilities.CallClassMethod", "Can't call " + methodName + " for class " + className + " : " + e.toString() );
        }

        return def_value;
    }

    
    // Call a static class method
    public static boolean CallStaticClassMethod( String className, String methodName, Object... parameters )
    {
        // The instance is null, so only static methods succeed. Invoking an instance method this
        // way throws, and the call returns false.
        return CallClassMethod( null, className, methodName, parameters );
    }
}

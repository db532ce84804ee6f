/*
 * Static helpers that read fields and call constructors and methods by name through reflection,
 * making non-public members accessible first. Parameter types are given as class-name strings and
 * resolved with Class.forName, in order, into a Class array. A null type array selects the
 * no-argument form. The two getDeclaredField methods pass reflection exceptions to the caller.
 * newInstance, invoke, invokeStatic and getStaticField instead log any Throwable as a warning and
 * return null, so a null result may mean failure or a real null value.
 */
package com.lf.vfslib.lang;

import com.lf.vfslib.core.VFSLibSettings;

import java.beans.Beans;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;

public class ReflectionUtils {



	/**
	 * Construction succeeds only at design time as reported by Beans.isDesignTime; otherwise it
	 * throws.
	 */
	public ReflectionUtils() throws InstantiationException{
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}



	public static Object getDeclaredField(Object instance, Class classname, String fieldname) throws NoSuchFieldException, IllegalAccessException {

		// A null class means the instance's runtime class; passing a superclass reads a field
		// declared there, since getDeclaredField does not search superclasses.
		final Class targetClass = classname != null ? classname : instance.getClass();

		final Field field = targetClass.getDeclaredField(fieldname);
		field.setAccessible(true);
		return field.get(instance);
	}

	public static Object getDeclaredField(Object instance, String fieldname) throws NoSuchFieldException, IllegalAccessException {

		// Only fields declared directly in the runtime class are found, not inherited ones.
		final Field field = instance.getClass().getDeclaredField(fieldname);
		field.setAccessible(true);
		return field.get(instance);
	}

	public static Object newInstance(String classname, String[] paramtypes, Object... args){

		try {
			if(paramtypes == null) {
				return Class.forName(classname).newInstance();
			}
			else{
				// For example, {"java.lang.String"} becomes [String.class]; Class.forName does not
				// resolve primitive names such as int, so such signatures end in the logged
				// failure and null.
				Class[] clparamtypes = new Class[0];
				for(String next : paramtypes) {
					clparamtypes = JavaUtils.addToArray(clparamtypes, Class.forName(next));
				}
				return Class.forName(classname).getConstructor(clparamtypes).newInstance(args);
			}
		}
		catch(Throwable t) {
			VFSLibSettings.log(Level.WARNING,t);
		}
		return null;
	}

	public static Object invoke(Object instance, String methodname, String[] paramtypes, Object... args){

		try {
			if(paramtypes == null) {
				Method method = null;
				// Public methods, inherited ones included, are tried first; the failure is
				// swallowed so the declared lookup can find non-public methods of the runtime
				// class itself.
				try {method = instance.getClass().getMethod(methodname);} catch (Throwable t2) {}
				if(method == null) {
					method = instance.getClass().getDeclaredMethod(methodname);
				}
				method.setAccessible(true);
				// In the no-type branch, any args passed are ignored.
				return method.invoke(instance);
			}
			else{
				Method method = null;
				Class[] clparamtypes = new Class[0];
				for(String next : paramtypes) {
					clparamtypes = JavaUtils.addToArray(clparamtypes, Class.forName(next));
				}
				// Same public-then-declared lookup as above, but with the resolved parameter
				// types.
				try {method = instance.getClass().getMethod(methodname, clparamtypes);} catch (Throwable t2) {}
				if(method == null) {
					method = instance.getClass().getDeclaredMethod(methodname, clparamtypes);
				}
				method.setAccessible(true);
				return method.invoke(instance,args);
			}
		}
		catch(Throwable t) {
			VFSLibSettings.log(Level.WARNING,t);
		}
		return null;
	}

	public static Object invokeStatic(String classname, String methodname, String[] paramtypes, Object... args){

		try {
			final Class clazz = Class.forName(classname);

			if(paramtypes == null) {
				Method method = null;
				try {method = clazz.getMethod(methodname);} catch (Exception e) {}
				if(method == null) {
					method = clazz.getDeclaredMethod(methodname);
				}
				method.setAccessible(true);
				// A null target is used because the method is static.
				return method.invoke(null);
			}
			else{
				Method method = null;
				Class[] clparamtypes = new Class[0];
				for(String next : paramtypes) {
					clparamtypes = JavaUtils.addToArray(clparamtypes, Class.forName(next));
				}
				try {method = clazz.getMethod(methodname, clparamtypes);} catch (Exception e) {}
				if(method == null) {
					method = clazz.getDeclaredMethod(methodname, clparamtypes);
				}
				method.setAccessible(true);
				return method.invoke(null,args);
			}
		}
		catch(Throwable t) {
			VFSLibSettings.log(Level.WARNING,t);
		}
		return null;

	}

	public static Object getStaticField(String classname, String fieldname) {

		try {
			final Class clazz = Class.forName(classname);
			// getField finds only public fields, inherited ones included.
			final Field field = clazz.getField(fieldname);
			field.setAccessible(true);
			return field.get(null);
		}
		catch(Throwable t) {
			VFSLibSettings.log(Level.WARNING,t);
		}
		return null;
	}
}

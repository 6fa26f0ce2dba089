/*
 * Static reflection helpers that find fields, methods and constructors by name, exact type,
 * position or access level, make them accessible, and read or write them, wrapping checked access
 * failures in RuntimeException. The class also probes the server environment: whether a core class
 * loads, whether the server is Paper-like, and which class loader holds a class. The first two
 * answers are kept in static Boolean fields after the first probe. Index-based lookups count over
 * getDeclaredFields and getDeclaredMethods, whose order the JVM does not specify.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class ReflectionUtil 
{
	public static boolean loaded = false;
	public static final String ENTITY_PACKAGE = "net.minecraft.world.entity.";
	public static boolean active;
	
	/**
	 * Null until isPaperServer first runs, then holds its cached answer.
	 */
	@Nullable
	private static Boolean paperCache = null;
	/**
	 * Null until isCoreMissing first runs, then holds its cached answer.
	 */
	@Nullable
	private static Boolean itemsAdderCoreMissing = null;
	
	public ReflectionUtil()
	{
		
	}

	public static boolean isCoreMissing()
	{
		// Only the first call pays for the Class.forName probe; later calls reuse the stored
		// result.
		if(itemsAdderCoreMissing != null)
		{
			return itemsAdderCoreMissing;
		}
		
		itemsAdderCoreMissing = !ReflectionUtil.isClassPresent("dev.lone.itemsadder.Core.Core");
		return itemsAdderCoreMissing;
	}
	
	public static boolean isCorePresent()
	{
		return !isCoreMissing();
	}
	
	public static void init()
	{
		PaperFlags.init();
	}
	public static int getVersionNumber()
	{
		return versionNumberOf(Version.get());
	}
	/**
	 * Thresholds are tested from newest to oldest and the first one the id reaches wins, e.g. an
	 * id at or above v1_21_4 but below v1_21_5 gives 46, and anything older than v1_20_6 gives 1.
	 */
	public static int versionNumberOf(Version version)
	{
		if(version.id >= Version.v1_21_7.id)
		{
			return 64;
		}

		if(version.id >= Version.v1_21_6.id)
		{
			return 63;
		}
		
		if(version.id >= Version.v1_21_5.id)
		{
			return 55;
		}
		
		if(version.id >= Version.v1_21_4.id)
		{
			return 46;
		}
		
		if(version.id >= Version.v1_21_3.id)
		{
			return 42;
		}
		
		if(version.id >= Version.v1_21.id)
		{
			return 34;
		}
		
		if(version.id >= Version.v1_20_6.id)
		{
			return 32;
		}
			
		return 1;
	}
	
	public static int getLimit()
	{
		return 250;
	}
	
	/**
	 * Catching Throwable means linkage errors also yield null, not just a missing class;
	 * Class.forName also runs the class's static initialiser.
	 */
	@Nullable
	public static Class findClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (Throwable e)
		{
		}
		
		return null;
	}
	
	/**
	 * privateLookupIn grants private access to owner, so non-public constructors are found too;
	 * constructor handles use a void return type, and any lookup failure surfaces as
	 * RuntimeException.
	 */
	public static MethodHandle findConstructor(Class owner, Class... parameterTypes)
	{
		try
		{
			MethodType type = MethodType.methodType(void.class, parameterTypes);
			MethodHandles.Lookup lookup = MethodHandles.lookup();
			MethodHandles.Lookup privateLookup = MethodHandles.privateLookupIn(owner, lookup);
			
			return privateLookup.findConstructor(owner, type);
		}
		catch (Throwable e)
		{
			throw new RuntimeException("Failed to find constructor.", e);
		}
	}
		
	/**
	 * Only the first declared field whose type is exactly type is set; subtypes and inherited
	 * fields are not matched, and false means none was found.
	 */
	public static boolean setFieldByType(Class owner, Class type, Object target, Object value)
		throws IllegalAccessException
	{
		for(Field field : owner.getDeclaredFields())
		{
			if(field.getType() == type)
			{
				field.setAccessible(true);
				field.set(target, value);
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the first declared field of exactly this type, already made accessible.
	 */
	@Nullable
	public static Field findFieldByType(Class owner, Class type)
	{
		for(Field field : owner.getDeclaredFields())
		{
			if(field.getType() == type)
			{
				field.setAccessible(true);
								
				return field;
			}
		}
		
		return null;
	}
	
	/**
	 * A missing field gives null; other reflection exceptions are not caught here.
	 */
	@Nullable
	public static Field findDeclaredField(Class owner, String name)
	{
		try
		{
			Field declaredField = owner.getDeclaredField(name);
			declaredField.setAccessible(true);
			
			return declaredField;
		}
		catch (NoSuchFieldException e)
		{
		}
		
		return null;
	}
	
	/**
	 * Unlike findDeclaredField, a missing field throws NoSuchFieldException rather than returning
	 * null.
	 */
	@Nullable
	public static Field getDeclaredFieldOrThrow(Class owner, String name)
		throws NoSuchFieldException
	{
		Field declaredField = owner.getDeclaredField(name);
		declaredField.setAccessible(true);
		
		return declaredField;
	}
	
	/**
	 * Passes a null target, so this only reads static fields.
	 */
	@Nullable
	public static Object getFieldValueByType(Class owner, Class type, int index)
	{
		return readFieldByType(owner, type, null, index);
	}
	
	@Nullable
	public static Object readFieldByType(Class owner, Class type, Object target, int index)
	{
		Field field = findFieldByTypeIndex(owner, type, index);
		
		if(field == null)
		{
			return null;
		}
		
		return readField(field, target);
	}
	
	/**
	 * Counts only fields of the exact type, e.g. fields int a, String b, int c with type int and
	 * index 1 yield c.
	 */
	@Nullable 
	public static Field findFieldByTypeIndex(Class owner, Class type, int index)
	{
		Field[] declaredFields = owner.getDeclaredFields();
		int i = 0;
		
		for(Field f : declaredFields)
		{
			if(f.getType() == type)
			{
				if(i == index)
				{
					f.setAccessible(true);
					return f;
				}
				
				i++;
			}
		}
		
		return null;
	}
	
	
	/**
	 * An index past the end gives null, while a negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Nullable
	public static Field findFieldByIndex(Class owner, int index)
	{
		Field[] declaredFields = owner.getDeclaredFields();
		
		if(index > declaredFields.length-1)
		{
			return null;
		}
	
		declaredFields[index].setAccessible(true);
		
		return declaredFields[index];
	}
	
	/**
	 * Same counting as findFieldByTypeIndex, but over declared methods matched by exact return
	 * type.
	 */
	@Nullable
	public static Method findMethodByReturnType(Class owner, Class returnType, int index)
	{
		Method[] methods = owner.getDeclaredMethods();
		int i = 0;
		
		for(Method m : methods)
		{
			if(m.getReturnType() == returnType)
			{
				if(i == index)
				{
					m.setAccessible(true);
					return m;
				}
				
				i++;
			}
		}
		
		return null;
	}

	/**
	 * A missing field propagates NoSuchFieldException; the field is already accessible, and any
	 * IllegalAccessException is rethrown unchecked.
	 */
	public static Object getFieldValue(Class owner, String name, Object target) throws NoSuchFieldException
	
	{
		Field declaredFieldOrThrow = getDeclaredFieldOrThrow(owner, name);
		
		try
		{
			return declaredFieldOrThrow.get(target);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException("Failed to read field " + declaredFieldOrThrow.getName(), e);
		}
	}
	
	public static Object readField(Field field, Object target)
	{
		try
		{
			return field.get(target);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException("Failed to read field " + field.getName(), e);
		}
	}
	
	/**
	 * Access is enabled here again so any Field can be passed in, not only ones returned by the
	 * finders above.
	 */
	public static void writeField(Field field, Object target, Object value)
	{
		try
		{
			field.setAccessible(true);
			field.set(target, value);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException("Failed to write field " + field.getName(), e);
		}
	}
	
	
	/**
	 * True when any frame on the current stack belongs to the plugin's own class and is in onLoad
	 * or onEnable, so a call made indirectly from onEnable also counts.
	 */
	public static boolean isPluginStarting(Plugin plugin)
	{
		for(StackTraceElement st : Thread.currentThread().getStackTrace())
		{
			if(st.getClassName().equals(plugin.getClass().getName()))
			{
				if(st.getMethodName().equals("onLoad") || st.getMethodName().equals("onEnable"))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static boolean isClassPresent(String classname)
	{
		try 
		{
			Class.forName(classname);
			
			return true;
		}
		catch(Throwable e)
		{
			return false;
		}
	}
	
	/**
	 * The server name is checked first, then four Paper-only classes are probed; any one present
	 * marks the server as Paper, and the answer is cached.
	 */
	public static boolean isPaperServer()
	{
		if(paperCache != null)
		{
			return paperCache;
		}
		
		String name = Bukkit.getServer().getName();
		if(name.contains("Paper") || name.contains("Purpur"))
		{
			paperCache = true;
			return paperCache;
		}
		
		paperCache = isClassPresent("com.destroystokyo.paper.event.player.PlayerSetSpawnEvent$Cause") ||
			isClassPresent("com.destroystokyo.paper.utils.PaperPluginLogger") ||
			isClassPresent("io.papermc.paper.ServerBuildInfo") ||
			isClassPresent("io.papermc.paper.text.PaperComponents");
		
		return paperCache;
	}
    
	/**
	 * Interfaces also report the abstract modifier, so they give true; a class that cannot be
	 * loaded gives false.
	 */
	public static boolean isAbstractClass(String classname)
              {
              try 
                            {
                            Class clazz = Class.forName(classname);
                            return Modifier.isAbstract(clazz.getModifiers());
                            }
                            catch(Throwable e)
                            {
                            return false;
                            }
	}
	
	/**
	 * The class counts as SERVER_JAR only when its loader is the same one that loaded Bukkit.
	 */
	public static JarLocation getClassSource(String className)
	{
		try
		{
			Class<?> clazz = Class.forName(className);
			return clazz.getClassLoader().equals(Bukkit.class.getClassLoader()) ? JarLocation.SERVER_JAR : JarLocation.ANOTHER_JAR;
		}
		catch (ClassNotFoundException e)
		{
			return JarLocation.NOT_FOUND;
		}
	}
	
	/**
	 * Only methods declared on owner itself with these exact parameter types are found; otherwise
	 * the result is null.
	 */
	public static Method findMethod(Class owner, String name, Class... paramTypes)
	{
		try
		{
			Method declaredMethod = owner.getDeclaredMethod(name, paramTypes);
			declaredMethod.setAccessible(true);
			
			return declaredMethod;
		}
		catch (NoSuchMethodException e)
		{
		}
		
		return null;
	}
	
	// Finds a declared method with the given access level, return type and exact parameter types.
	public static Method findMethodByModifier(Class returnType, Class owner, AccessModifier accessModifier, Class... paramTypes)
	{
		for (Method method : owner.getDeclaredMethods())
		{
			// Inside this switch, continue moves on to the next method, while break only leaves
			// the switch and goes on to the type checks.
			switch(accessModifier)
			{
				case PUBLIC:
					
					if(!Modifier.isPublic(method.getModifiers()))
					{
						continue;
					}
					
					break;
					
				case PROTECTED:
										
					if(!Modifier.isProtected(method.getModifiers()))
					{
						continue;
					}
					 
					break;
					
				case PRIVATE:
					
					if(!Modifier.isPrivate(method.getModifiers()))
					{
						continue;
					}
					 
					break;
					
				case PACKAGE_PRIVATE:
					
					// Package-private means none of public, protected or private is present.
					if(Modifier.isPublic(method.getModifiers()) || Modifier.isProtected(method.getModifiers()) || Modifier.isPrivate(method.getModifiers()))
					{
						continue;
					}
					
					break;		
			}
			 
			// Return and parameter types are compared by identity, so supertypes or boxed forms do
			// not match, and the first match in reflection order is returned.
			if (method.getReturnType() == returnType)
			{
				Class[] methodParamTypes = method.getParameterTypes();
				
				if(methodParamTypes.length == paramTypes.length)
				{
					boolean equals = true;
					
					for(int i=0; i<methodParamTypes.length; i++)
					{
						if(methodParamTypes[i] != paramTypes[i])
						{
							equals = false;
							break;
						}
					}
					
					if(equals)
					{
						method.setAccessible(true);
						return method;
					}
				}
			}
		}
		 
		return null;
	}
}

package com.allerio.android.utils;

import com.allerio.android.container.gson.AppsGsonModel;
import com.allerio.android.container.gson.GsonModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to assist working with GSON to Java type conversions
 */
public class GsonHelper {

	/**
	 * The TypeToken subclass keeps the generic ArrayList<AppsGsonModel> type that erasure would
	 * drop, so Gson can build typed elements.
	 */
	private static final Type prooferEventListType = new TypeToken<ArrayList<AppsGsonModel>>() {}.getType();
	
	/**
	 * Casts the given object to a {@link List} of the {@link GsonModel} type given by {@code cls}.
	 * 
	 * @param cls The {@link Class} of the list members. 
	 * @param object The object to cast.
	 * @return The object as a {@link List} -or- <code>null</code> if there is no known list type for the specified <code>cls</code>.
	 */
	@SuppressWarnings("unchecked")
	public static List<? extends GsonModel> castObjectToListOf(Class<? extends GsonModel> cls, Object object){
		String className = cls.getName();
		List<? extends GsonModel> list = null;
		
		// Classes are matched by name, and AppsGsonModel is the only known type. The cast is
		// unchecked: elements of another type fail only later, with a ClassCastException when they
		// are read.
		if (className.equals(AppsGsonModel.class.getName() ) ) {
			list = (List<AppsGsonModel>) object;
		} 
		
		return list;
	}
	
	/**
	 * Returns the {@code Type} illustrating an {@code ArrayList} containing {@link GsonModel}'s.
	 * 
	 * This method should be used prior to any call to translate the String input 
	 * into a non-generic List type.
	 * 
	 * @param cls The {@link Class} which one wishes to get a {@link Type} for.
	 * @return The {@link Type} containing a {@link List} with {@link GsonModel}'s as their members -or- <code>null</code> if there is no known {@link Type} for the specified <code>cls</code>.
	 */
	public static Type getListTypeForClass(Class<? extends GsonModel> cls){
		String className = cls.getName();
		Type classType = null;
		
		// Any class other than AppsGsonModel yields null, so callers must handle that before
		// deserialising.
		if (className.equals(AppsGsonModel.class.getName() ) ) {
			classType = prooferEventListType;
		} 
		
		return classType;
		
	}
	
}

/*
 * Loads a class from a dex or archive file at a given path and creates an instance by reflection.
 * Optimized output goes to the app-private "dex" directory, and the app's class loader is the
 * parent, so classes it already has are resolved there. Any failure while loading or constructing
 * is printed and returns null.
 */
package com.melvalia.inputmethod.util;

import android.content.Context;
import android.util.Log;

import com.melvalia.inputmethod.HitapApp;

import dalvik.system.DexClassLoader;

import java.io.File;

public class DexObjectLoader {

	public static Object instantiate(String classPath, String className,
                                     Class[] argTypes, Object[] argValues)  {

		Log.i("alex", "instanceObj");
		Context myContext = HitapApp.initConfig();

		File fileRelease = myContext.getDir("dex", Context.MODE_PRIVATE);// 应用私有目录 app_dex
		// 定义DexClassLoader
		// 第一个参数：dex文件路径
		// 第二个参数：为解压出来的dex存放路径
		// 第三个参数：native库路径,这里为null
		// 第四个参数：表示parent ClassLoader ，通常parent加载的类可以确保在child中可以被加载到
		File dexFile = new File(classPath);
		if (!dexFile.exists()) return null;

		try {
			DexClassLoader classloader = new DexClassLoader(dexFile.getAbsolutePath(),
					fileRelease.getAbsolutePath(), null, myContext.getClassLoader());
			// 加载所需要的类

			Class<?> libProviderClazz = classloader.loadClass(className);

			// 使用反射实例化所加载的类
			Object libProviderInstance = null;

			// Both arrays null uses the no-argument constructor; both present with equal lengths
			// picks the matching constructor; any other combination returns null without error.
			if (argTypes== null && argValues==null) {
				libProviderInstance = libProviderClazz.getConstructor().newInstance();
			} else {
				if (argTypes != null && argValues!=null) {
					if (argTypes.length == argValues.length) {
						libProviderInstance = libProviderClazz.getConstructor(argTypes).newInstance(argValues);
					}
				}
			}

			return libProviderInstance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

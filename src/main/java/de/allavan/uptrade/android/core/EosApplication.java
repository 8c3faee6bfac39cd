package de.allavan.uptrade.android.core;

import android.app.Application;
import android.content.Context;

import java.io.File;

import app.timetable.RheinNeckarDefaultConfig;
import app.timetable.ServiceConfig;

/**
 * The application: keeps the one instance for the static accessors the data layer calls.
 */
public class EosApplication extends Application {

	private static EosApplication instance;

	private ServiceConfig config;

	public static EosApplication getInstance() {
		return instance;
	}

	/** The application context. */
	public static Context a() {
		return instance.getApplicationContext();
	}

	/** The service configuration of this build. */
	public static ServiceConfig b() {
		return instance.config;
	}

	/** Deletes the cached files, which a new resource bundle makes stale. Runs off the main thread. */
	public static void cleanup() {
		delete(instance.getCacheDir(), false);
	}

	private static void delete(File dir, boolean self) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				delete(file, true);
			}
		}
		if (self) {
			dir.delete();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		config = new RheinNeckarDefaultConfig();
	}
}

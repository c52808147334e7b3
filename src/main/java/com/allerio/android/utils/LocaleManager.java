/*
 * Reads the locale string from the app configuration, splits it on an underscore into language and
 * country, and fills blanks from a default language and a per-language country table. When the
 * config differs from the current configuration language, it pushes the new locale into the
 * Configuration, the JVM default and the context's resources, then resets schedule formatting. The
 * last config string read is kept in static state for later reads.
 */
package com.allerio.android.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.allerio.android.db.config.AppConfig;
import com.allerio.android.utils.help.ScheduleUtils;
import com.allerio.android.utils.string.StringUtils;

import java.util.Locale;

/**
 * Applies the locale from the app configuration to the application's resources.
 */
public class LocaleManager {
    
    public static final String DEFAULT_LOCALE_LANGUAGE = "en";
    
    
    /**
     * Null until updateLocale first runs with non-null arguments, and overwritten on each such
     * call.
     */
    private static String configLocale;
    
    
    /**
     * Update the application locale
     * @param configuration
     * @param egConfig
     * @param baseContext
     */
    public static void updateLocale(Configuration configuration, AppConfig egConfig,
            Context baseContext) {
        if ((egConfig != null) && (configuration != null) && (baseContext != null)) {
            String currentLocaleLanguage = "";
            String currentLocaleCountry = "";
            
            configLocale = egConfig.getLocale();
            String currentLanguage = configuration.locale.getLanguage();
            
            if(configLocale.contains("_")){ // if there is an underscore 
            	
            	currentLocaleLanguage = configLocale.split("_")[0];
            	currentLocaleCountry = (configLocale.split("_")[1]).toUpperCase();
            	
            }else{
                currentLocaleLanguage = configLocale;
            }

            // An empty config string, or one like "_GB", leaves the language empty, so it falls
            // back to "en".
            if ((currentLocaleLanguage == null) || (currentLocaleLanguage.length() <= 0)) {
                currentLocaleLanguage = DEFAULT_LOCALE_LANGUAGE;
            }
            if ((currentLocaleCountry == null) || (currentLocaleCountry.length() <= 0)) {
                // For example "de" yields country "DE", while a config like "en_gb" already got
                // "GB" from the split and skips this.
                currentLocaleCountry = fixEmptyCountry(currentLocaleLanguage, currentLocaleCountry);
            }
            // Compares the bare current language with the full config string, so current "fr" with
            // config "fr" skips every update below.
            if (!currentLanguage.equals(configLocale)) {
                Locale locale = new Locale(currentLocaleLanguage, currentLocaleCountry);
                if (locale != null) {
                    Log.i("MitaTia", "^ LOCALE: Setting locale to '"+(currentLocaleLanguage+" "+currentLocaleCountry).trim()+"'. Current locale is '"+currentLanguage+"'");
                    configuration.locale = locale;
                    Locale.setDefault(locale);
                    baseContext.getResources().updateConfiguration(configuration, baseContext.getResources().getDisplayMetrics());
                    // Clear any locale formats
                    ScheduleUtils.resetFormatting();
                }
            }
        }
    }
    
    public static String getCurrentConfigLocale(){
    	return configLocale;
    }
    
    private static String fixEmptyCountry(String language, String country) {
        if(StringUtils.has(country)) {
            return country.toUpperCase();
        }
        
        // Translations don't have the country defined but their Locale does...
        if(DEFAULT_LOCALE_LANGUAGE.equals(language)) {
            return "GB"; // for en
        }
        else if("fr".equals(language)) {
            return "FR";
        }
        else if("de".equals(language)) {
            return "DE";
        }
        else if("zh".equals(language)) {
            return "CN";
        }
        else if("pt".equals(language)) {
            return "PT";
        }
        else {
            // Unlisted languages get an empty country, giving a language-only Locale.
            return "";
        }
        
    }
    
}

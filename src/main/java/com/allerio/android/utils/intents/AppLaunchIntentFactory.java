/*
 * Builds Android intents that launch another app from an AppLaunchConfig, and opens app-launch
 * widgets on tap. getIntent first reads requirement elements from the config's additional-data XML
 * and checks them against the device's API level and system features, returning null if any check
 * fails. It then builds either a package launch intent or an action/type/data intent, and adds
 * typed extras parsed from the token-replaced XML. openAppLaunchWidget reads the package name and
 * not-found message from the widget's stored intent and checks whether the package is installed.
 * If it is, it starts the intent built from the config; if not, it shows a dialog whose OK button
 * opens a market intent.
 */
package com.allerio.android.utils.intents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.allerio.android.R;
import com.allerio.android.activities.base.AlleRioActivity;
import com.allerio.android.db.config.MitaTiaModule;
import com.allerio.android.db.config.widgets.AppLaunchConfig;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.string.MitaTiaTokenReplacer;
import com.allerio.android.utils.string.StringUtils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Has no fields, so any instance can be shared or created per call; each parse builds its own
 * DocumentBuilder.
 */
public class AppLaunchIntentFactory {

    /**
     * getIntent stores the trimmed package name under this key, and openAppLaunchWidget reads it
     * back from the widget's stored intent.
     */
    public static final String INTENT_EXTRA_PACKAGENAME = "applaunch_packagename";

    /**
     * Holds the config's not-found message verbatim; openAppLaunchWidget shows it in the dialog.
     */
    public static final String INTENT_EXTRA_APP_NOT_FOUND_MESSAGE = "applaunch_notfoundmessage";
    
    /**
     * Requirement name whose values are minimum SDK levels, made of digits only.
     */
    private static final String RESTRICTION_NAME_API = "api";

    /**
     * Requirement name whose values are feature names; nfc, gps and camera map to PackageManager
     * constants, and any other value is passed to hasSystemFeature unchanged.
     */
    private static final String RESTRICTION_NAME_FEATURE = "feature";

    private static final String RESTRICTION_VALUE_NFC = "nfc";
    
    private static final String RESTRICTION_VALUE_GPS = "gps";

    private static final String RESTRICTION_VALUE_CAMERA = "camera";
    
    /**
     * Child element names inside requirement and extra elements; these are matched ignoring case,
     * but the requirement and extra tags themselves are matched exactly.
     */
    private static final String TAG_NAME = "name";

    private static final String TAG_VALUE = "value";

    private static final String TAG_REQUIREMENT = "requirement";

    private static final String TAG_EXTRA = "extra";

    private static final String TAG_TYPE = "type";
    
    /**
     * Parses the XML fragment out of additionalData (if any), and adds the
     * named extras to the given intent.
     * 
     * @param intent
     * @param additionalData
     * @return
     */
    private Intent addAdditionalData(final Intent intent,
            final String additionalData) {
        // When StringUtils.has rejects the input, the intent is returned untouched.
        if (StringUtils.has(additionalData)) {
            // Parse out the additionalData... add in extras
            try {
                final DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                // Refuse DOCTYPE declarations so no external entities are resolved
                try {
                    // Parsers that lack this feature throw here; the empty catch lets parsing go
                    // on without it.
                    dbf.setFeature(
                            "http://apache.org/xml/features/disallow-doctype-decl",
                            true);
                } catch (final Exception e) {
                    // feature not supported by this parser
                }
                final DocumentBuilder db = dbf.newDocumentBuilder();
                // Trimming matters because text before an XML declaration, even whitespace, makes
                // the parse fail.
                final InputSource source = new InputSource(new StringReader(
                        additionalData.trim()));

                final Document doc = db.parse(source);
                doc.getDocumentElement().normalize();

                // getElementsByTagName returns every extra element in document order at any depth,
                // so extras may be nested under any root.
                final NodeList extrasList = doc
                        .getElementsByTagName(TAG_EXTRA);

                for (int i = 0; i < extrasList.getLength(); i++) {
                    final Node node = extrasList.item(i);

                    // Only direct children are examined; if a child name repeats, the last one
                    // wins, e.g. two value children leave the second's text.
                    final NodeList valueList = node.getChildNodes();

                    String itemName = null;
                    String itemValue = null;
                    String itemType = null;

                    for (int j = 0; j < valueList.getLength(); j++) {
                        final Node value = valueList.item(j);

                        if (value.getNodeName().equalsIgnoreCase(TAG_NAME)) {
                            itemName = getTextContent(value);
                        } else if (value.getNodeName().equalsIgnoreCase(
                                TAG_VALUE)) {
                            itemValue = getTextContent(value);
                        } else if (value.getNodeName().equalsIgnoreCase(
                                TAG_TYPE)) {
                            itemType = getTextContent(value);
                        }

                    }

                    // Called even when a child was missing; addExtra logs and skips incomplete
                    // entries.
                    addExtra(intent, itemName, itemValue, itemType);
                }

            } catch (final Exception e) {
                Log.e("MitaTia",
                        "^ APPLAUNCH: Pasing Exception = " + e);
                e.printStackTrace();
            }
        }

        return intent;
    }

    /**
     * Adds an extra to this intent.
     * 
     * @param intent
     * @param name
     * @param value
     * @param type
     */
    private void addExtra(final Intent intent, final String name,
            final String value, final String type) {
        // All three parts are needed; an extra with no type element is rejected rather than
        // defaulted to string.
        if ((name != null) && (value != null) && (type != null)) {
            try {
                // Type names ignore case, e.g. type "Int" with value "42" stores Integer 42 under
                // the name.
                if (type.equalsIgnoreCase("string")) {
                    intent.putExtra(name, value);
                } else if (type.equalsIgnoreCase("long")) {
                    // The numeric valueOf calls throw NumberFormatException on bad text such as
                    // "4x"; the catch below logs it and skips only that extra.
                    intent.putExtra(name, Long.valueOf(value));
                } else if (type.equalsIgnoreCase("boolean")
                        || type.equalsIgnoreCase("bool")) {
                    // Boolean.valueOf never throws: any text other than "true" in any case, such
                    // as "yes", yields false.
                    intent.putExtra(name, Boolean.valueOf(value));
                } else if (type.equalsIgnoreCase("integer")
                        || type.equalsIgnoreCase("int")) {
                    intent.putExtra(name, Integer.valueOf(value));
                } else if (type.equalsIgnoreCase("float")) {
                    intent.putExtra(name, Float.valueOf(value));
                } else if (type.equalsIgnoreCase("double")) {
                    intent.putExtra(name, Double.valueOf(value));
                } else if (type.equalsIgnoreCase("short")) {
                    intent.putExtra(name, Short.valueOf(value));
                } else {
                    // Unsupported types such as "char" are dropped with a debug log instead of
                    // failing the whole intent.
                    Log.d("MitaTia",
                            "^ Skipping unknown type '" + name + "' / '" + type
                                    + "'");
                }
            } catch (final Exception e) {
                Log.e("MitaTia",
                        "^ APPLAUNCH: Error adding Extra '" + name + "': "
                                + e.getMessage());
            }
        } else {
            Log.w("MitaTia",
                    "^ APPLAUNCH: Invalid Extra: '" + name + "'");
        }

    }

    /**
     * Uses the restrictions to determine if these Application can be launched.
     * 
     * @param context
     * 
     * @param restrictions
     * @return
     */
    private boolean canUseThis(final Context context,
            final HashMap<String, Set<String>> restrictions) {

        // Never reassigned, so the method yields true unless some check returns false early.
        boolean result = true;

        // A null or empty map means no requirements, so the app may be used.
        if ((restrictions != null) && (restrictions.size() >= 1)) {
            // Cycle through the entries, checking the requirements
            for (final Map.Entry<String, Set<String>> nextRestriction : restrictions
                    .entrySet()) {
                final String name = nextRestriction.getKey();
                final Set<String> valueSet = nextRestriction.getValue();

                // Entries with a blank name or null value set are ignored rather than treated as
                // failures.
                if (StringUtils.has(name) && valueSet != null) {
                    for (final String nextValue : valueSet) {

                        // HashMap and HashSet order is unspecified; only the first failing check
                        // returns, so the order affects the logs, not the result.
                        Log.d("MitaTia",
                                "^ APPLAUNCH: Checking Requirement = " + name
                                        + " / " + nextValue);

                        // Example: value "21" on a device with SDK_INT 19 returns false; on SDK 21
                        // or above the check passes.
                        if (RESTRICTION_NAME_API.equalsIgnoreCase(name)) {
                            // API Version
                            if (isNumeric(nextValue.trim())) {
                                final int requirement = Integer
                                        .valueOf(nextValue);
                                if (android.os.Build.VERSION.SDK_INT < requirement) {
                                    Log.w("MitaTia",
                                            "^ APPLAUNCH: UNABLE TO USE APP: Required API="
                                                    + requirement
                                                    + ", Device API="
                                                    + android.os.Build.VERSION.SDK_INT);
                                    return false;
                                }
                            } else {
                                // Non-numeric values such as "L" or "-5" do not block the launch;
                                // they are logged and skipped.
                                Log.w("MitaTia",
                                        "^ APPLAUNCH: Invalid required API="
                                                + nextValue + ", ignoring...");
                            }
                        } else if (RESTRICTION_NAME_FEATURE
                                .equalsIgnoreCase(name)) {
                            // Feature
                            if (RESTRICTION_VALUE_NFC.equalsIgnoreCase(nextValue)) {
                                // Check for Nfc Support
                                if (!context
                                        .getPackageManager().hasSystemFeature(
                                                PackageManager.FEATURE_NFC)) {
                                    // Unable to use this app
                                    Log.w("MitaTia",
                                            "^ APPLAUNCH: UNABLE TO USE APP: Missing feature: "
                                                    + nextValue);
                                    return false;
                                }
                            }
                            else  if(RESTRICTION_VALUE_GPS.equalsIgnoreCase(nextValue)){
                                
                                if (!context
                                        .getPackageManager().hasSystemFeature(
                                                PackageManager.FEATURE_LOCATION_GPS)) {
                                    // Unable to use this app
                                    Log.w("MitaTia",
                                            "^ APPLAUNCH: UNABLE TO USE APP: Missing feature: "
                                                    + nextValue);
                                    return false;
                                }
                            
                            }
                            else  if(RESTRICTION_VALUE_CAMERA.equalsIgnoreCase(nextValue)){
                                
                                if (!context
                                        .getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                                    // Unable to use this app
                                    Log.w("MitaTia",
                                            "^ APPLAUNCH: UNABLE TO USE APP: Missing feature: "
                                                    + nextValue);
                                    return false;
                                }
                            
                            }
                            else {
                                // unknown value
                                if (!context
                                        .getPackageManager().hasSystemFeature(nextValue)) {
                                    // Unable to use this app
                                    Log.w("MitaTia",
                                            "^ APPLAUNCH: UNABLE TO USE APP: Missing feature: "
                                                    + nextValue);
                                    return false;
                                }
                            }
                        }

                    }
                }

            }
        }

        return result;
    }

    /**
     * Constructs the appropriate intent for launching the specified Application
     * (as per the URI config).
     * 
     * @param context
     * @param uriConfig
     * 
     * @return the intent that will launch the application. May return null if
     *         the given application can not be launched (checked against
     *         additionalData)
     */
    public Intent getIntent(final Context context,
            final AppLaunchConfig uriConfig) {
        // Starts empty; replaced only when the package-launch path is taken.
        Intent intent = new Intent();

        // Tokens are replaced only in the intent data and additional data, not in action, type or
        // package name.
        final MitaTiaTokenReplacer replacer = new MitaTiaTokenReplacer(
                context);

        final String additionalData = uriConfig.getAndroidAdditionalData();
        final String intentAction = uriConfig.getAndroidIntentAction();
        final String intentType = uriConfig.getAndroidIntentType();
        final String intentData = uriConfig.getAndroidIntentData();
        final String packageName = uriConfig.getAndroidPackageName();
        // Requirements are read from the raw additional data, before token replacement, and
        // checked before any intent is built.
        if (StringUtils.has(additionalData)) {
            final HashMap<String, Set<String>> requirements = getRequirements(additionalData);

            // Callers must expect null here when the device fails a requirement.
            if (!canUseThis(context, requirements)) {
                // Unable to launch this app... return null
                return null;
            }
        }

        // The package launch path is chosen only when action, type and data are all absent; e.g. a
        // config with only a package name gets that package's launch intent.
        if (!StringUtils.has(intentAction) && !StringUtils.has(intentType)
                && !StringUtils.has(intentData) && StringUtils.has(packageName)) {
            // Just Launch with the package Name
            Log.i("MitaTia",
                    "^ APPLAUNCH: Getting Launch Intent for '"
                            + packageName.trim() + "'");

            // getLaunchIntentForPackage returns null when the package has no launcher entry or is
            // not installed; the null check below replaces it with an empty intent.
            intent = context.getPackageManager().getLaunchIntentForPackage(
                    packageName.trim());
        } else {

            // On this path the package name is not set on the intent; it travels only as an extra.
            if (StringUtils.has(intentAction)) {
                intent.setAction(intentAction.trim());
            }

            if (StringUtils.has(intentType)) {
                intent.setType(intentType.trim());
            }

            if (StringUtils.has(intentData)) {
                if (intentData.contains("://")) {
                    intent.setData(Uri
                            .parse(replacer.replaceTokens(intentData).trim()));
                }
            }
        }

        // Only the launch-intent path can yield null; it falls back to an empty intent so the
        // extras below can still be added.
        if (intent == null) {
            intent = new Intent();
        }

        // Even if the intent action, type and uri are defined - the
        // additional data may add more extras
        if (StringUtils.has(additionalData)) {
            // Need to use the parsed version of the additionalData..
            final String parsedAdditionalData = replacer
                    .replaceTokens(additionalData.trim());

            // The intent is changed in place, so the return value is not needed.
            addAdditionalData(intent, parsedAdditionalData);
        }

        // Add the otherExtras
        intent.putExtra(INTENT_EXTRA_PACKAGENAME,
                packageName != null ? packageName.trim() : null);
        // Passed through untrimmed and possibly null; openAppLaunchWidget turns null into an empty
        // message.
        intent.putExtra(INTENT_EXTRA_APP_NOT_FOUND_MESSAGE,
                uriConfig.getAndroidAppNotFoundMessage());

        return intent;
    }

    /**
     * Parses the Requirements (if any) from the given additionalData xml
     * fragment. Returns a empty map if none defined.
     * 
     * @param additionalData
     * @return
     */
    private HashMap<String, Set<String>> getRequirements(
            final String additionalData) {

        // Never null, so canUseThis can accept the result directly.
        final HashMap<String, Set<String>> result = new HashMap<String, Set<String>>();

        if (StringUtils.has(additionalData)) {
            // Parse out the requirements from the additionalData
            try {
                final DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                // Refuse DOCTYPE declarations so no external entities are resolved
                try {
                    dbf.setFeature(
                            "http://apache.org/xml/features/disallow-doctype-decl",
                            true);
                } catch (final Exception e) {
                    // feature not supported by this parser
                }
                final DocumentBuilder db = dbf.newDocumentBuilder();
                final InputSource source = new InputSource(new StringReader(
                        additionalData.trim()));

                final Document doc = db.parse(source);
                doc.getDocumentElement().normalize();

                // Requirement elements are collected at any depth, in document order.
                final NodeList restrictionList = doc
                        .getElementsByTagName(TAG_REQUIREMENT);

                Log.i("MitaTia",
                        "^ APPLAUNCH: Number of Requirements = "
                                + restrictionList.getLength());

                for (int i = 0; i < restrictionList.getLength(); i++) {
                    final Node node = restrictionList.item(i);

                    final NodeList valueList = node.getChildNodes();

                    String itemName = null;
                    String itemValue = null;

                    // The last name or value child wins, and type children are ignored here.
                    for (int j = 0; j < valueList.getLength(); j++) {
                        final Node value = valueList.item(j);

                        if (value.getNodeName().equalsIgnoreCase(TAG_NAME)) {
                            itemName = getTextContent(value);
                        } else if (value.getNodeName().equalsIgnoreCase(
                                TAG_VALUE)) {
                            itemValue = getTextContent(value);
                        }

                    }

                    // Pairs with a blank name or value are dropped, so canUseThis never sees empty
                    // strings.
                    if (StringUtils.has(itemName) && StringUtils.has(itemValue)) {
                        Log.i("MitaTia",
                                "^ APPLAUNCH: Adding Requirement = " + itemName
                                        + " / " + itemValue);
                        // Requirements with the same name merge into one set, e.g. feature/nfc and
                        // feature/camera give "feature" to {nfc, camera}; keys keep their case, so
                        // "Feature" and "feature" stay separate, though canUseThis checks both.
                        final Set<String> valueSet = result.get(itemName);
                        if (valueSet != null) {
                            // Add the value to this set
                            valueSet.add(itemValue);
                        } else {
                            // Create the set
                            final Set<String> newValueSet = new HashSet<String>();
                            newValueSet.add(itemValue);
                            result.put(itemName, newValueSet);
                        }
                    }

                }

            } catch (final Exception e) {
                // Parse errors arise before the loop, leaving the map empty, so canUseThis then
                // lets the app launch.
                Log.e("MitaTia",
                        "^ APPLAUNCH: Pasing Exception = " + e);
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Smart-ish method to get the text content of the given node
     * 
     * @param node
     * @return
     */
    private String getTextContent(final Node node) {
        // Returns the trimmed value of the first child only, e.g. "<value> 21 </value>" gives
        // "21"; an element with no children makes getFirstChild null, and the caught exception
        // leaves null.
        String result = null;
        try {
            if (StringUtils.has(node.getFirstChild().getNodeValue())) {
                result = node.getFirstChild().getNodeValue().trim();
            }
        } catch (final Exception e) {
            // do nothing
        }

        return result;
    }

    /**
     * Returns true if every character of the given string is a digit.
     * 
     * @param str
     * @return
     */
    public boolean isNumeric(String str) {
        // An empty string returns true because the loop never runs; "-5" or "2.1" returns false,
        // and Character.isDigit also accepts non-ASCII digits.
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c))
                return false;
        }
        return true;
    }

    /**
     * The package name and message come from the widget's stored intent, while the launch intent
     * is rebuilt from config.
     */
    public static void openAppLaunchWidget(final Context context,
            final MitaTiaModule widget, AppLaunchConfig config) {
        
        Intent rawIntent = widget.getIntent();
        final String packageName = rawIntent
                .getStringExtra(INTENT_EXTRA_PACKAGENAME);
        String notFoundMessage = rawIntent
                .getStringExtra(INTENT_EXTRA_APP_NOT_FOUND_MESSAGE);

        boolean installed = false;

        // Check if the App is installed
        if (packageName != null) {

            try {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed, leaving installed false; a null package name also counts as not
                // installed.
                context.getPackageManager().getApplicationInfo(packageName, 0);

                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if (installed) {
            AppLaunchIntentFactory intentFactory = new AppLaunchIntentFactory();
            // Rebuilding rechecks the requirements, so this intent may be null on a device that
            // fails them.
            rawIntent = intentFactory.getIntent(context, config);
            AlleRioActivity.startActivityCarefully(context,rawIntent);

        } else {

            if(notFoundMessage==null)
            {
                // The empty default keeps the dialog's message text non-null.
                notFoundMessage="";
            }
            
            // Application doesn't exist on the device, prompt them to visit the
            // market

            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(notFoundMessage)
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel only dismisses the dialog.
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // do nothing
                                }
                            })
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                // Uses the same package name read from the widget intent, which
                                // may be null when that intent had none.
                                Intent intent = IntentFactory.getMarketIntent(packageName);
                                AlleRioActivity.startActivityCarefully(context, intent);
                                }
                            }).create().show();
        }
    

}
}

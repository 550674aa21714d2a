/*
 * Host stand-in, not part of the app: Sugar 1.3 lists its domain classes from the APK's dex file to
 * create their tables, and Robolectric runs the app without one. This Robolectric shadow of
 * dalvik.system.DexFile lists instead the classes of the manifest's DOMAIN_PACKAGE_NAME that the
 * class path holds. It is registered in src/test/resources/robolectric.properties.
 */
package com.jalnodor.stubs;

import android.app.Application;
import android.content.pm.PackageManager;

import dalvik.system.DexFile;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected static String[] getClassNameList(Object cookie) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        String domainPackage = application.getPackageManager()
                .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("DOMAIN_PACKAGE_NAME");
        // The same folder may be reached through more than one class loader: keep each name once.
        Set<String> classNames = new TreeSet<>();
        Enumeration<URL> folders = ShadowDexFile.class.getClassLoader().getResources(domainPackage.replace('.', '/'));
        while (folders.hasMoreElements()) {
            URL folder = folders.nextElement();
            if (folder.getProtocol().equals("file")) {
                for (String file : new File(folder.toURI()).list()) {
                    if (file.endsWith(".class")) {
                        classNames.add(domainPackage + "." + file.substring(0, file.length() - ".class".length()));
                    }
                }
            }
        }
        return classNames.toArray(new String[0]);
    }
}

/*
 * Looks up package data through the PackageManager of a stored Context. It fetches application
 * info, labels and package info by package name, and tests whether a package name belongs to a
 * uid. The lookup methods let NameNotFoundException reach the caller, while the uid check reports
 * any failure as false.
 */
package app.pkginfo;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageQuery {
    private final Context context;

    public PackageQuery(Context context) {
        this.context = context;
    }

    public ApplicationInfo getApplicationInfo2(String pkg, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(pkg, flags);
    }

    public CharSequence getApplicationLabel2(String pkg) throws PackageManager.NameNotFoundException {
        // getApplicationLabel takes an ApplicationInfo rather than a name, so the info is fetched
        // first with flags 0.
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(pkg, 0));
    }

    public PackageInfo getPackageInfo2(String pkg, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(pkg, flags);
    }

    public final boolean isPackageOfUid(int uid, String packageName) {
        boolean matches = false;
        // On KitKat and later the app-ops check decides; a SecurityException means the package is
        // not under that uid, so matches stays false.
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                // checkPackage throws if the package does not belong to the uid
                ((AppOpsManager) this.context.getSystemService("appops")).checkPackage(uid, packageName);
                matches = true;
            } catch (SecurityException e) {
            }
            return matches;
        }
        // Older platforms scan the uid's package list instead; a null name or null list gives
        // false, and the first equal entry gives true.
        String[] packages = this.context.getPackageManager().getPackagesForUid(uid);
        if (!(packageName == null || packages == null)) {
            int i = 0;
            while (i < packages.length) {
                if (packageName.equals(packages[i])) {
                    return true;
                }
                i++;
            }
        }
        return false;
    }
}

package com.peldevo.crash;

/**
 * CrashReporter.sendReport sends constant names as POST parameter names, so renaming a constant
 * changes the field the server receives.
 */
public enum ReportKey {
    /**
     * The user's account.
     */
    xianguoaccount,
    /**
     * The application build version. Obtained from
     * {@link android.content.pm.PackageInfo#versionCode}.
     */
    versioncode,

    /**
     * The application version name. Obtained from
     * {@link android.content.pm.PackageInfo#versionName}.
     */
    versionname,

    /**
     * The package name of the application.
     */
    packagename,

    /**
     * The device model. Obtained from
     * {@link android.os.Build#MODEL}.
     */
    phonemodel,

    /**
     * The android version code for the device. Obtained from
     * {@link android.os.Build.VERSION#RELEASE}.
     */
    sysversion,

    /**
     * The android build brand. Obtained from
     * {@link android.os.Build#BRAND}.
     */
    brand,

    /**
     * The stack trace of the crash.
     */
    stacktrace,
    /**
     * Crash Date and Time.
     */
    crashdate;
}

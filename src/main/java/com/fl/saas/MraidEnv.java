/*
 * Immutable environment values, set through Builder, that toJavaScript renders as a
 * window.MRAID_ENV assignment for the page with version 3.0 and fixed sdk fields. escapeForJs is
 * shared with MraidController for embedding text in single-quoted JavaScript strings.
 */
package com.fl.saas;

public class MraidEnv {

    private final String appId;
    private final String ifa;
    private final boolean limitAdTracking;
    private final boolean coppa;

    private MraidEnv(Builder builder) {
        this.appId = builder.appId;
        this.ifa = builder.ifa;
        this.limitAdTracking = builder.limitAdTracking;
        this.coppa = builder.coppa;
    }

    static String escapeForJs(String s) {
        return escapeJs(s);
    }

    /**
     * Backslashes are doubled before quotes are escaped; the other order would double the
     * backslash added for each quote. Example: a'b becomes a\'b.
     */
    private static String escapeJs(final String value) {
        return SafeRunner.call("MraidEnv.escapeJs", new SafeRunner.SafeCallable<String>() {
            public String call() {
                return value.replace("\\", "\\\\")
                        .replace("'", "\\'");
            }
        }, "");
    }

    /**
     * appId and ifa are added only when non-empty, limitAdTracking only together with ifa, and
     * coppa always. Example: appId x with the other defaults ends in ,appId:'x',coppa:false};.
     */
    public String toJavaScript() {
        return SafeRunner.call("MraidEnv.toJavaScript", new SafeRunner.SafeCallable<String>() {
            public String call() {
                StringBuilder sb = new StringBuilder();
                sb.append("window.MRAID_ENV={version:'3.0'")
                        .append(",sdk:'DemoAdSdk'")
                        .append(",sdkVersion:'1.0.0'");

                if (appId != null && appId.length() > 0) {
                    sb.append(",appId:'")
                            .append(escapeForJs(appId))
                            .append("'");
                }
                if (ifa != null && ifa.length() > 0) {
                    sb.append(",ifa:'")
                            .append(escapeForJs(ifa))
                            .append("',limitAdTracking:")
                            .append(limitAdTracking);
                }
                sb.append(",coppa:")
                        .append(coppa);
                sb.append("};");
                return sb.toString();
            }
        }, "window.MRAID_ENV={};");
    }

    public static class Builder {
        private String appId = "";
        private String ifa = "";
        private boolean limitAdTracking = false;
        private boolean coppa = false;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setCoppa(boolean coppa) {
            this.coppa = coppa;
            return this;
        }

        public MraidEnv build() {
            return new MraidEnv(this);
        }
    }
}

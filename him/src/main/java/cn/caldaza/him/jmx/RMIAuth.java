/*
 * Access levels for the JMX RMI user; HimJmxProperties defaults to readonly.
 */
package cn.caldaza.him.jmx;

public enum RMIAuth {
    readwrite,
    readonly
}

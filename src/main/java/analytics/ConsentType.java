/*
 * The consent kinds; ConsentSettings stores the first two and DmaConsent the last.
 */
package analytics;

public enum ConsentType {
    AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA
}

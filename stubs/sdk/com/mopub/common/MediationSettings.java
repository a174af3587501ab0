// Stand-in for the MoPub SDK's MediationSettings: a marker for settings handed to the mediation adapters.
package com.mopub.common;

public interface MediationSettings {
}

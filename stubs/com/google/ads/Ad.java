// Stand-in for the old AdMob SDK's Ad (no served package; an ad service is not rebuilt).
package com.google.ads;

public interface Ad {
}

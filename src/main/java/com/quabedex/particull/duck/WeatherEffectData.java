/*
 * Exposes one prefixed accessor that returns an effect identifier string.
 */
package com.quabedex.particull.duck;

public interface WeatherEffectData {
    String particull$effectId();
}

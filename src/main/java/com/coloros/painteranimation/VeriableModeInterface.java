/*
 * Painting-name accessors shared by both animator wrappers; in each of them, setUniquePaintingName
 * also triggers painting.
 */
package com.coloros.painteranimation;

interface VeriableModeInterface {
    String getPaintingPropertyName();
    String getPaintingSceneName();
    void setPaintingPropertyName(String propertyName);
    void setPaintingSceneName(String sceneName);
    void setUniquePaintingName(String sceneName, String propertyName);
}

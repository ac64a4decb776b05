/*
 * Holds one guide entry's type, href and title, all defaulting to empty strings.
 */
package com.lanbevia.runaengine.epub;

/**
 * Guide
 */
class GuideReference {
    String type = "";
    String href = "";
    String title = "";
}

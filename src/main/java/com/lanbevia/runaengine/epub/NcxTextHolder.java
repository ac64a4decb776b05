package com.lanbevia.runaengine.epub;

/**
 * Mutable holder for a text string.
 */
class NcxTextHolder {
  String value;
}

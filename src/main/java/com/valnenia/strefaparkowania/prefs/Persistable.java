/*
 * Declares a single callback that receives an int position to persist.
 */
package com.valnenia.strefaparkowania.prefs;

interface Persistable {
  void onPersist(int pos);
}

/*
 * Declares no methods, so implementing it adds no members to a class.
 */
package com.evdenia.starxscape;

public interface Jsonable {
}

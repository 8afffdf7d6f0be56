/*
 * Declares an empty class with no fields or methods.
 */
package com.calririx.slooshaj.IO;

public class FileManager {

}

/*
 * Declares an empty public bean class with no fields or methods.
 */
package com.bralevio.toyotoshi.model.beans;

public class CarData {
}

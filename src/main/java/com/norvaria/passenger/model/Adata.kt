/*
 * Declares an empty class with no fields, constructor arguments or behavior.
 */
package com.norvaria.passenger.model

class Adata

/*
 * Passenger counts by age group: one adult and no children or infants by default.
 */
package com.norvaria.passenger.model

data class PersonModel
(
        var adultNum: Int = 1,
        var childrenNum: Int = 0,
        var infantNum: Int = 0
)

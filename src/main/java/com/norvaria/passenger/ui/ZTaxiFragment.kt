package com.norvaria.passenger.ui

const val REQUEST_CODE_QR = 1001

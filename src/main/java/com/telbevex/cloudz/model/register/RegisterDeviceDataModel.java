package com.telbevex.cloudz.model.register;

/**
 * Type of RegisterDeviceResponse.data. No code reads its content.
 */
public class RegisterDeviceDataModel {
}

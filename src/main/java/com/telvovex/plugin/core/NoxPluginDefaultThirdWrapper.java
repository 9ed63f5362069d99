/*
 * Supplies a concrete INoxPluginThirdWrapper whose behaviour comes entirely from
 * NoxPluginThirdWrapperAdapter.
 */
package com.telvovex.plugin.core;

public class NoxPluginDefaultThirdWrapper extends NoxPluginThirdWrapperAdapter implements INoxPluginThirdWrapper {

}

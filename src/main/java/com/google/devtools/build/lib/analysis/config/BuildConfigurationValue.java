package com.google.devtools.build.lib.analysis.config;

/**
 * The configuration that a target is built in, by its mnemonic, such as "k8-fastbuild".
 */
public record BuildConfigurationValue(String mnemonic) {
}

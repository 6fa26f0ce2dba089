/*
 * Enumerates two pack asset kinds, each holding its lowercase string value.
 */
package dev.lone.itemsadder.resourcepack;

public enum PackAssetType {

    TEXTURES("textures"), MODELS("models");

    final String value;

    PackAssetType(String value) {
        this.value = value;
    }

}

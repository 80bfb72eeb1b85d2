package com.brilezo.lock.object.unlock;

import com.taltenia.sprite.anim.Sprite;

/**
 * The figure of a LockTabPanel that reacts to the picked pictures. Each config is one answer:
 * [0] the action (index into actionFiles) played when it matches, [1] the mode (1 = the pictures
 * in slot order, else any order), then one picture index per slot, a negative one matching any
 * picture. For the any-order mode, parseConfigs keeps per config a bit mask of the listed
 * pictures (configMasks[2i]) and the number of wildcards (configMasks[2i + 1]).
 */
final class PersonPanel {
    final LockTabPanel owner;
    String defaultFile;
    String[] actionFiles;
    byte[][] configs;
    int[] configMasks;
    float x;
    float y;
    Sprite defaultSprite;
    Sprite actionSprite;

    private PersonPanel(LockTabPanel owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored. It only selects this constructor.
     */
    PersonPanel(LockTabPanel owner, byte unused) {
        this(owner);
    }

    final void parseConfigs(byte[][] configs) {
        if (configs == null) {
            configMasks = null;
            return;
        }
        configMasks = new int[configs.length << 1];
        for (int i = 0; i < configs.length; i++) {
            byte[] config = configs[i];
            if (config == null) {
                continue;
            }
            int mask = 0;
            int wildcards = 0;
            for (int k = 2; k < config.length; k++) {
                if (config[k] < 0) {
                    wildcards++;
                } else {
                    mask |= 1 << config[k];
                }
            }
            configMasks[i << 1] = mask;
            configMasks[(i << 1) + 1] = wildcards;
        }
    }
}

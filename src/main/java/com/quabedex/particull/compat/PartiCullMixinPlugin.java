/*
 * At mixin config load, onLoad asks the bytecode provider for the AsyncParticles client class
 * under four package prefixes and for a Particle Core config class, then stores both results in
 * CompatibilityState. Mixin later calls shouldApplyMixin once per mixin. When AsyncParticles was
 * found, it rejects six mixins by their simple class name. onLoad has to run before
 * shouldApplyMixin, because the flag it reads is only set there.
 */
package com.quabedex.particull.compat;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/** Detects optional particle mods and disables only the mixins that would conflict. */
public final class PartiCullMixinPlugin implements IMixinConfigPlugin {
    @Override public void onLoad(String mixinPackage) {
        CompatibilityState.asyncParticles =
            present("fun.qu_an.minecraft.asyncparticles.client.AsyncParticlesClient")
            || present("forge.fun.qu_an.minecraft.asyncparticles.client.AsyncParticlesClient")
            || present("fabric.fun.qu_an.minecraft.asyncparticles.client.AsyncParticlesClient")
            || present("neoforge.fun.qu_an.minecraft.asyncparticles.client.AsyncParticlesClient");
        CompatibilityState.particleCore =
            present("me.fzzyhmstrs.particle_core.PcConfig");
    }

    private static boolean present(String name) {
        // The class node is looked up without loading the class. A ClassNotFoundException means
        // the mod is absent, while an IOException stops the game loading instead of silently
        // treating the class as missing.
        try { return MixinService.getService().getBytecodeProvider().getClassNode(name, true) != null; }
        catch(ClassNotFoundException ignored) { return false; }
        catch(IOException e) { throw new IllegalStateException("Could not inspect optional particle integration "+name, e); }
    }

    @Override public String getRefMapperConfig() { return null; }
    @Override public boolean shouldApplyMixin(String target, String mixin) {
        // Without AsyncParticles every mixin in the config applies, including all six listed
        // below.
        if(!CompatibilityState.asyncParticles) return true;
        // The simple name is the text after the last dot. For a name with no dot, lastIndexOf
        // gives -1 and the whole string is used.
        String simple = mixin.substring(mixin.lastIndexOf('.') + 1);
        return !Set.of("ParticleCensusMixin","ParticleGroupCensusMixin","QuadPointMemoMixin",
            "QuadPointGroupMixin","PointFrustumAccessor","ParticleLightPositionMixin").contains(simple);
    }
    @Override public void acceptTargets(Set<String> ours, Set<String> others) {}
    /**
     * A null result adds no mixins beyond those declared in the config file.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String target, ClassNode targetClass, String mixinClass, IMixinInfo mixin) {}
    @Override public void postApply(String target, ClassNode targetClass, String mixinClass, IMixinInfo mixin) {}
}

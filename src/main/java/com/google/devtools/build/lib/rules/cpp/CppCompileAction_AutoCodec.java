/*
 * Serializes a CppCompileAction by reading its private fields and rebuilds it by calling its
 * constructor with the decoded values. The constructor resolves one VarHandle per field, using
 * private lookups into CppCompileAction and AbstractAction. serialize reads each field through its
 * handle and writes them in a fixed order: five booleans go straight to the stream as untagged
 * bools, and every other value goes through the serialization context. deserializeDeferred reads
 * the same sequence into a Builder, and Builder.call passes the collected values to the
 * CppCompileAction constructor. The write order in serialize, the read order in
 * deserializeDeferred and the argument order in call must stay in step; adding or moving a field
 * means changing all three.
 */
package com.google.devtools.build.lib.rules.cpp;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.devtools.build.lib.actions.AbstractAction;
import com.google.devtools.build.lib.actions.ActionKeyComputer;
import com.google.devtools.build.lib.actions.ActionOwner;
import com.google.devtools.build.lib.actions.Artifact;
import com.google.devtools.build.lib.analysis.config.BuildConfigurationValue;
import com.google.devtools.build.lib.collect.nestedset.NestedSet;
import com.google.devtools.build.lib.skyframe.serialization.AsyncDeserializationContext;
import com.google.devtools.build.lib.skyframe.serialization.DeferredObjectCodec;
import com.google.devtools.build.lib.skyframe.serialization.SerializationContext;
import com.google.devtools.build.lib.skyframe.serialization.SerializationException;
import com.google.devtools.build.lib.vfs.PathFragment;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;

/**
 * One instance holds all handles, so the cost of reflective lookup is paid once per codec rather
 * than once per action.
 */
class CppCompileAction_AutoCodec extends DeferredObjectCodec<CppCompileAction> {
    /**
     * Each handle is bound to one declared field by name and exact type, and is read with get(obj)
     * on the action being serialized.
     */
    private final VarHandle mandatoryInputsHandle;
    private final VarHandle rawOutputsHandle;
    private final VarHandle gcnoFileHandle;
    private final VarHandle sourceFileHandle;
    private final VarHandle configurationHandle;
    private final VarHandle mandatorySpawnInputsHandle;
    private final VarHandle allowedDerivedInputsHandle;
    private final VarHandle additionalPrunableHeadersHandle;
    private final VarHandle grepIncludesHandle;
    private final VarHandle shareableHandle;
    private final VarHandle shouldScanIncludesHandle;
    private final VarHandle usePicHandle;
    private final VarHandle useHeaderModulesHandle;
    private final VarHandle needsIncludeValidationHandle;
    private final VarHandle ccCompilationContextHandle;
    private final VarHandle builtinIncludeFilesHandle;
    private final VarHandle additionalIncludeScanningRootsHandle;
    private final VarHandle compileCommandLineHandle;
    private final VarHandle executionInfoHandle;
    private final VarHandle actionNameHandle;
    private final VarHandle featureConfigurationHandle;
    private final VarHandle builtInIncludeDirectoriesHandle;
    private final VarHandle paramFilePathHandle;

    /**
     * Any failure here surfaces when the codec is constructed, not when the first action is
     * serialized.
     */
    CppCompileAction_AutoCodec() {
        MethodHandles.Lookup cppCompileActionLookup;
        MethodHandles.Lookup abstractActionLookup;
        try {
            // privateLookupIn grants access to private fields of the target class, so a plain
            // lookup would not be enough to read the action's private state.
            cppCompileActionLookup = MethodHandles.privateLookupIn(CppCompileAction.class, MethodHandles.lookup());
            abstractActionLookup = MethodHandles.privateLookupIn(AbstractAction.class, MethodHandles.lookup());
            MethodHandles.privateLookupIn(ActionKeyComputer.class, MethodHandles.lookup());
        } catch (IllegalAccessException e) {
            // IllegalAccessException is thrown when the caller's module lacks access to the target
            // class, and it is rethrown unchecked here.
            throw new IllegalStateException(e);
        }
        try {
            // findVarHandle matches both the name and the exact declared type, so renaming a field
            // or changing its type makes this throw NoSuchFieldException, which becomes an
            // AssertionError below.
            mandatoryInputsHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "mandatoryInputs", NestedSet.class);
            // rawOutputs is declared on AbstractAction rather than CppCompileAction, so it needs
            // the lookup and owner class of the superclass, and its declared type is Object.
            rawOutputsHandle = abstractActionLookup.findVarHandle(AbstractAction.class, "rawOutputs", Object.class);
            gcnoFileHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "gcnoFile", Artifact.class);
            sourceFileHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "sourceFile", Artifact.class);
            configurationHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "configuration", BuildConfigurationValue.class);
            mandatorySpawnInputsHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "mandatorySpawnInputs", NestedSet.class);
            allowedDerivedInputsHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "allowedDerivedInputs", NestedSet.class);
            additionalPrunableHeadersHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "additionalPrunableHeaders", NestedSet.class);
            grepIncludesHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "grepIncludes", Artifact.class);
            // The five flag fields are primitive booleans, so their handles are looked up with
            // boolean.class; Boolean.class would not match and would fail.
            shareableHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "shareable", boolean.class);
            shouldScanIncludesHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "shouldScanIncludes", boolean.class);
            usePicHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "usePic", boolean.class);
            useHeaderModulesHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "useHeaderModules", boolean.class);
            needsIncludeValidationHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "needsIncludeValidation", boolean.class);
            ccCompilationContextHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "ccCompilationContext", CcCompilationContext.class);
            builtinIncludeFilesHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "builtinIncludeFiles", ImmutableList.class);
            additionalIncludeScanningRootsHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "additionalIncludeScanningRoots", ImmutableList.class);
            compileCommandLineHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "compileCommandLine", CompileCommandLine.class);
            executionInfoHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "executionInfo", ImmutableMap.class);
            actionNameHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "actionName", String.class);
            featureConfigurationHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "featureConfiguration", CcToolchainFeatures.FeatureConfiguration.class);
            builtInIncludeDirectoriesHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "builtInIncludeDirectories", ImmutableList.class);
            paramFilePathHandle = cppCompileActionLookup.findVarHandle(CppCompileAction.class, "paramFilePath", PathFragment.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A missing or retyped field means the codec and the action class disagree, which is
            // treated as an assertion failure rather than a recoverable error.
            throw new AssertionError(e);
        }
    }

    @Override
    public Class<CppCompileAction> getEncodedClass() {
        return CppCompileAction.class;
    }

    @Override
    public void serialize(
            SerializationContext context, CppCompileAction obj, CodedOutputStream codedOut)
            throws SerializationException, IOException {
        // The owner is read through the public getter rather than a handle and is written first,
        // matching the first read, into setOwner, during deserialization.
        context.serialize(obj.getOwner(), codedOut);
        // VarHandle.get takes its call-site type from how the result is used; here the value is
        // passed as an Object, and the context picks a codec for its runtime class.
        context.serialize(mandatoryInputsHandle.get(obj), codedOut);
        // rawOutputs is written right after mandatoryInputs, in the same position as the matching
        // constructor argument in Builder.call.
        context.serialize(rawOutputsHandle.get(obj), codedOut);
        context.serialize(gcnoFileHandle.get(obj), codedOut);
        context.serialize(sourceFileHandle.get(obj), codedOut);
        context.serialize(configurationHandle.get(obj), codedOut);
        context.serialize(mandatorySpawnInputsHandle.get(obj), codedOut);
        context.serialize(allowedDerivedInputsHandle.get(obj), codedOut);
        context.serialize(additionalPrunableHeadersHandle.get(obj), codedOut);
        // grepIncludes is the last value written through the context before the flag block, so
        // setGrepIncludes must be the last callback registered before the readBool calls.
        context.serialize(grepIncludesHandle.get(obj), codedOut);
        // The (boolean) cast gives the call site a primitive boolean return type, so the flag is
        // written as a single untagged bool. Exactly five bools are written here in a fixed order,
        // and deserializeDeferred reads back exactly five with readBool in that same order.
        codedOut.writeBoolNoTag((boolean) shareableHandle.get(obj));
        codedOut.writeBoolNoTag((boolean) shouldScanIncludesHandle.get(obj));
        codedOut.writeBoolNoTag((boolean) usePicHandle.get(obj));
        codedOut.writeBoolNoTag((boolean) useHeaderModulesHandle.get(obj));
        codedOut.writeBoolNoTag((boolean) needsIncludeValidationHandle.get(obj));
        // After the flags, the remaining fields go back to being serialized through the context,
        // in the order their setters are registered in deserializeDeferred.
        context.serialize(ccCompilationContextHandle.get(obj), codedOut);
        context.serialize(builtinIncludeFilesHandle.get(obj), codedOut);
        context.serialize(additionalIncludeScanningRootsHandle.get(obj), codedOut);
        context.serialize(compileCommandLineHandle.get(obj), codedOut);
        context.serialize(executionInfoHandle.get(obj), codedOut);
        context.serialize(actionNameHandle.get(obj), codedOut);
        context.serialize(featureConfigurationHandle.get(obj), codedOut);
        context.serialize(builtInIncludeDirectoriesHandle.get(obj), codedOut);
        // paramFilePath is written last; any field added after it must also be read last and
        // passed in its own position to the constructor.
        context.serialize(paramFilePathHandle.get(obj), codedOut);
    }

    @Override
    public DeferredValue<CppCompileAction> deserializeDeferred(
            AsyncDeserializationContext context, CodedInputStream codedIn)
            throws SerializationException, IOException {
        // Decoded values are not returned directly; each is delivered to this builder through a
        // static setter callback, and the builder itself is returned as the deferred value.
        CppCompileAction_AutoCodec.Builder builder = new Builder();
        // Each call decodes the next context-serialized value from codedIn and hands it, together
        // with the builder, to the given setter; the calls must follow the write order in
        // serialize exactly, or values land in the wrong fields.
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setOwner);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setMandatoryInputs);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setRawOutputs);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setGcnoFile);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setSourceFile);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setConfiguration);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setMandatorySpawnInputs);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setAllowedDerivedInputs);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setAdditionalPrunableHeaders);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setGrepIncludes);
        // The flags were written as raw bools, not through the context, so they are read
        // synchronously from the stream and assigned directly, with no setter callback.
        builder.shareable = codedIn.readBool();
        builder.shouldScanIncludes = codedIn.readBool();
        builder.usePic = codedIn.readBool();
        builder.useHeaderModules = codedIn.readBool();
        builder.needsIncludeValidation = codedIn.readBool();
        // Context-decoded values resume here, starting with ccCompilationContext, in the same
        // position it was written in serialize.
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setCcCompilationContext);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setBuiltinIncludeFiles);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setAdditionalIncludeScanningRoots);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setCompileCommandLine);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setExecutionInfo);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setActionName);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setFeatureConfiguration);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setBuiltInIncludeDirectories);
        context.deserialize(codedIn, builder, CppCompileAction_AutoCodec.Builder::setParamFilePath);
        // The caller gets the builder, not an action; the action is built only when call() runs.
        return builder;
    }

    /**
     * Holds one field for each value the CppCompileAction constructor needs. Reference fields stay
     * null and flags stay false until they are set.
     */
    class Builder implements DeferredValue<CppCompileAction> {
        /**
         * Raw types such as NestedSet and ImmutableList match the untyped values the context hands
         * to the setters.
         */
        private ActionOwner owner;
        private NestedSet mandatoryInputs;
        private Object rawOutputs;
        private Artifact gcnoFile;
        private Artifact sourceFile;
        private BuildConfigurationValue configuration;
        private NestedSet mandatorySpawnInputs;
        private NestedSet allowedDerivedInputs;
        private NestedSet additionalPrunableHeaders;
        private Artifact grepIncludes;
        private boolean shareable;
        private boolean shouldScanIncludes;
        private boolean usePic;
        private boolean useHeaderModules;
        private boolean needsIncludeValidation;
        private CcCompilationContext ccCompilationContext;
        private ImmutableList builtinIncludeFiles;
        private ImmutableList additionalIncludeScanningRoots;
        private CompileCommandLine compileCommandLine;
        private ImmutableMap executionInfo;
        private String actionName;
        private CcToolchainFeatures.FeatureConfiguration featureConfiguration;
        private ImmutableList builtInIncludeDirectories;
        private PathFragment paramFilePath;

        /**
         * Static so it fits the callback shape taking the builder and the decoded Object; the cast
         * throws ClassCastException if the decoded value has another type, but passes null through
         * unchanged.
         */
        private static void setOwner(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.owner = (ActionOwner) obj;
        }

        private static void setMandatoryInputs(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.mandatoryInputs = (NestedSet) obj;
        }

        /**
         * No cast is needed because the field, like the handle it came from, is typed Object.
         */
        private static void setRawOutputs(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.rawOutputs = obj;
        }

        private static void setGcnoFile(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.gcnoFile = (Artifact) obj;
        }

        private static void setSourceFile(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.sourceFile = (Artifact) obj;
        }

        private static void setConfiguration(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.configuration = (BuildConfigurationValue) obj;
        }

        private static void setMandatorySpawnInputs(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.mandatorySpawnInputs = (NestedSet) obj;
        }

        private static void setAllowedDerivedInputs(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.allowedDerivedInputs = (NestedSet) obj;
        }

        private static void setAdditionalPrunableHeaders(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.additionalPrunableHeaders = (NestedSet) obj;
        }

        private static void setGrepIncludes(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.grepIncludes = (Artifact) obj;
        }

        /**
         * Each setter only stores its value; the builder does no checks, so any validation is left
         * to the CppCompileAction constructor in call().
         */
        private static void setCcCompilationContext(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.ccCompilationContext = (CcCompilationContext) obj;
        }

        private static void setBuiltinIncludeFiles(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.builtinIncludeFiles = (ImmutableList) obj;
        }

        private static void setAdditionalIncludeScanningRoots(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.additionalIncludeScanningRoots = (ImmutableList) obj;
        }

        private static void setCompileCommandLine(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.compileCommandLine = (CompileCommandLine) obj;
        }

        private static void setExecutionInfo(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.executionInfo = (ImmutableMap) obj;
        }

        /**
         * A decoded value that is not a String fails the cast here, when the setter runs, rather
         * than later in call().
         */
        private static void setActionName(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.actionName = (String) obj;
        }

        private static void setFeatureConfiguration(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.featureConfiguration = (CcToolchainFeatures.FeatureConfiguration) obj;
        }

        private static void setBuiltInIncludeDirectories(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.builtInIncludeDirectories = (ImmutableList) obj;
        }

        /**
         * This is the setter for the last value written by serialize.
         */
        private static void setParamFilePath(CppCompileAction_AutoCodec.Builder builder, Object obj) {
            builder.paramFilePath = (PathFragment) obj;
        }


        /**
         * Builds the action from whatever the setters and flag reads stored; a value that was
         * never delivered reaches the constructor as null.
         */
        @Override
        public CppCompileAction call() {
            // Arguments are positional and follow the serialize order; many share a type (several
            // NestedSets, Artifacts, ImmutableLists and booleans), so a swap would still compile
            // but would put values in the wrong fields.
            return new CppCompileAction(
                    owner,
                    mandatoryInputs,
                    rawOutputs,
                    gcnoFile,
                    sourceFile,
                    configuration,
                    mandatorySpawnInputs,
                    allowedDerivedInputs,
                    additionalPrunableHeaders,
                    grepIncludes,
                    shareable,
                    shouldScanIncludes,
                    usePic,
                    useHeaderModules,
                    needsIncludeValidation,
                    ccCompilationContext,
                    builtinIncludeFiles,
                    additionalIncludeScanningRoots,
                    compileCommandLine,
                    executionInfo,
                    actionName,
                    featureConfiguration,
                    builtInIncludeDirectories,
                    paramFilePath);
        }
    }
}

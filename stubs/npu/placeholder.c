/*
 * Stand-in for the NPU SDK's libc++_shared and libNNCompiler: QNPUhandler loads them before
 * libjava_api, which here needs nothing from them.
 */

/*
 * Stand-in for the game's native C++ side (a host, not rebuilt here): the JNI functions that the
 * plugins' native callbacks and bridges call. Each prints one line with its arguments, so that a
 * run shows what the game would receive.
 */
#include <jni.h>
#include <stdio.h>

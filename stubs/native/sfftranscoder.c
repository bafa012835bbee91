/*
 * Stand-in for the app's native FFmpeg libraries (sfftranscoder and the FFmpeg builds that
 * MainActivity loads), which can't be had here. Each JNI function of MainActivity runs Debian's
 * ffmpeg program on its arguments and returns the program's exit status. It needs no FFmpeg
 * library of its own: the build gives the ten other library names as links to this one file.
 */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <sys/wait.h>

extern char **environ;

#define MAX_ARGS 24
#define ARG_SIZE 4096

/*
 * Runs "ffmpeg -y -nostdin -v error" and the template's words, where %0..%9 in a word stand for the
 * JNI strings in that order. Returns ffmpeg's exit status, or -1 when it could not be run.
 */
static jint ffmpeg(JNIEnv *env, jstring *strings, int count, const char **words)
{
    const char *values[10];
    static const char *head[] = {"ffmpeg", "-y", "-nostdin", "-v", "error"};
    char buffers[MAX_ARGS][ARG_SIZE];
    char *argv[MAX_ARGS + 1];
    int argc = 0;
    for (int i = 0; i < count; i++)
        values[i] = (*env)->GetStringUTFChars(env, strings[i], NULL);
    for (int i = 0; i < 5; i++)
        argv[argc++] = (char *)head[i];
    for (; *words && argc < MAX_ARGS; words++) {
        char *out = buffers[argc];
        size_t n = 0;
        for (const char *w = *words; *w && n < ARG_SIZE - 1; w++) {
            if (w[0] == '%' && w[1] >= '0' && w[1] < '0' + count) {
                n += snprintf(out + n, ARG_SIZE - n, "%s", values[*++w - '0']);
                if (n > ARG_SIZE - 1)
                    n = ARG_SIZE - 1;
            } else {
                out[n++] = *w;
            }
        }
        out[n] = 0;
        argv[argc++] = out;
    }
    argv[argc] = NULL;
    for (int i = 0; i < count; i++)
        (*env)->ReleaseStringUTFChars(env, strings[i], values[i]);

    pid_t pid;
    int status;
    if (posix_spawnp(&pid, "ffmpeg", NULL, NULL, argv, environ) != 0 || waitpid(pid, &status, 0) < 0)
        return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

#define JNI(name) JNIEXPORT jint JNICALL Java_com_briroto_videoeditor_MainActivity_##name
#define RUN(...) \
    jstring strings[] = {__VA_ARGS__}; \
    return ffmpeg(env, strings, sizeof strings / sizeof *strings, words)

JNI(VideoCapture)(JNIEnv *env, jclass c, jstring in, jstring out, jstring time)
{
    const char *words[] = {"-ss", "%2", "-i", "%0", "-frames:v", "1", "-update", "1", "%1", NULL};
    RUN(in, out, time);
}

JNI(VideoThumb)(JNIEnv *env, jclass c, jstring in, jstring out)
{
    const char *words[] = {"-i", "%0", "-frames:v", "1", "-update", "1", "%1", NULL};
    RUN(in, out);
}

JNI(VideoCrop)(JNIEnv *env, jclass c, jstring in, jstring out, jstring x, jstring y, jstring width, jstring height)
{
    const char *words[] = {"-i", "%0", "-vf", "crop=%4:%5:%2:%3", "%1", NULL};
    RUN(in, out, x, y, width, height);
}

JNI(VideoGif)(JNIEnv *env, jclass c, jstring in, jstring out, jstring start, jstring duration, jstring quality)
{
    const char *words[] = {"-ss", "%2", "-t", "%3", "-i", "%0", "-vf", "fps=%4", "%1", NULL};
    RUN(in, out, start, duration, quality);
}

JNI(VideoResize)(JNIEnv *env, jclass c, jstring in, jstring out, jstring width, jstring height)
{
    const char *words[] = {"-i", "%0", "-vf", "scale=%2:%3", "%1", NULL};
    RUN(in, out, width, height);
}

JNI(VideoRotate)(JNIEnv *env, jclass c, jstring in, jstring out, jstring filter)
{
    const char *words[] = {"-i", "%0", "-vf", "%2", "%1", NULL};
    RUN(in, out, filter);
}

/* 1 when the file has an audio stream: ffmpeg fails to map one when there is none. */
JNI(ExistSound)(JNIEnv *env, jclass c, jstring in)
{
    const char *words[] = {"-i", "%0", "-map", "0:a:0", "-frames:a", "1", "-f", "null", "-", NULL};
    jstring strings[] = {in};
    return ffmpeg(env, strings, 1, words) == 0;
}

/* The caller passes the start time and the length of the span to keep, written as MP3. */
JNI(ExtractSound)(JNIEnv *env, jclass c, jstring in, jstring out, jstring start, jstring length)
{
    const char *words[] = {"-ss", "%2", "-t", "%3", "-i", "%0", "-vn", "-c:a", "libmp3lame", "-f", "mp3", "%1", NULL};
    RUN(in, out, start, length);
}

JNI(AddSound)(JNIEnv *env, jclass c, jstring in, jstring sound, jstring out)
{
    const char *words[] = {"-i", "%0", "-i", "%1", "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-shortest", "%2", NULL};
    RUN(in, sound, out);
}

/* Picture and sound sped up together; the "?" lets a clip without sound through. */
JNI(VideoSpeed)(JNIEnv *env, jclass c, jstring in, jstring out, jstring speed)
{
    const char *words[] = {"-i", "%0", "-filter_complex", "[0:v]setpts=PTS/%2[v]", "-map", "[v]", "-map", "0:a?",
                           "-filter:a", "atempo=%2", "%1", NULL};
    RUN(in, out, speed);
}

JNI(VideoTrim)(JNIEnv *env, jclass c, jstring in, jstring out, jstring start, jstring end)
{
    const char *words[] = {"-i", "%0", "-ss", "%2", "-to", "%3", "%1", NULL};
    RUN(in, out, start, end);
}

package ru.cymeno.phototime;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Kotlin suspend signatures as seen from Java. Each call takes a Continuation and returns either
 * the result or a suspension marker, so callers need a coroutine.
 */
public interface PhotoDao {
    Object insertAll(List<PhotoEntity> photos, Continuation continuation);
    Object all(Continuation continuation);
    Object ratings(Continuation continuation);
    Object setRating(RatingEntity rating, Continuation continuation);
    Object clearRating(long photoId, Continuation continuation);
    Object count(Continuation continuation);
    Object deleteDemo(Continuation continuation);
    Object deleteReal(Continuation continuation);
}

# Gives the dev container's remote user the UID and GID of the local user, so files in mounted sources keep their owner.
ARG BASE_IMAGE
FROM $BASE_IMAGE
ARG REMOTE_USER
ARG NEW_UID
ARG NEW_GID
ARG IMAGE_USER
USER root
RUN sed -i -E "s/^($REMOTE_USER:[^:]*):[0-9]+:[0-9]+:/\1:$NEW_UID:$NEW_GID:/" /etc/passwd \
 && if [ -f /etc/group ]; then sed -i -E "s/^($REMOTE_USER:[^:]*):[0-9]+:/\1:$NEW_GID:/" /etc/group; fi \
 && HOME_DIR=$(awk -F: -v u="$REMOTE_USER" '$1 == u { print $6 }' /etc/passwd) \
 && if [ -n "$HOME_DIR" ] && [ -d "$HOME_DIR" ]; then chown -R "$NEW_UID:$NEW_GID" "$HOME_DIR"; fi
USER $IMAGE_USER

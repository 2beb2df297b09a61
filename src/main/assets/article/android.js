/*
 * Article page of the detail screen: each image is handed to the app (js2java), which fetches it
 * and gives back its local file through set_image_src; a tap on an image opens the viewer there.
 */
function set_image_src(index, path) {
    var image = document.getElementsByTagName('img')[index];
    if (image) {
        image.src = path;
    }
}

(function () {
    var images = document.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++) {
        var image = images[i];
        var src = image.getAttribute('src');
        image.removeAttribute('src');
        js2java.to_load_image(String(i), src, '');
        js2java.update_image_src(String(i), src, '');
        image.onclick = (function (n) {
            return function () {
                js2java.view_images(String(n));
            };
        })(i);
    }
})();

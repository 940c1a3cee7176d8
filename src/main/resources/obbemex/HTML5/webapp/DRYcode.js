// Sends the whole form with one action field (such as set=1) to the server and runs its answer.
function send(action) {
  $.get('NERCH?' + $('form').serialize() + '&' + action, function (answer) { eval(answer); }, 'text');
}
